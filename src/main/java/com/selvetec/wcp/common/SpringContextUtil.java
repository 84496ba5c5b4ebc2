package com.selvetec.wcp.common;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 在非 Spring 管理的类中获取 Spring Bean。
 * <p>
 * It is also a (no-op) BeanFactoryPostProcessor: the context creates post-processors before any
 * ordinary singleton, so the context is set here before any bean can reach a class (LogUtils,
 * SingleThreadPoll, HardCodeUtil, ...) whose static initialiser calls getBean. No depends-on is
 * needed. If a child context (the DispatcherServlet's) ever holds this bean too, it sets its own
 * context, which still resolves every bean of the root context through its parent.
 */
@Component("springContextUtil")
public class SpringContextUtil implements ApplicationContextAware, BeanFactoryPostProcessor {

    private static volatile ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringContextUtil.applicationContext = context;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Nothing to change; see the class comment.
    }

    /**
     * 按名称获取 Bean，例如 getBean("userServiceImpl")
     */
    public static Object getBean(String name) throws BeansException {
        return getContext().getBean(name);
    }

    /**
     * 按类型获取 Bean
     */
    public static <T> T getBean(Class<T> clazz) throws BeansException {
        return getContext().getBean(clazz);
    }

    private static ApplicationContext getContext() {
        ApplicationContext context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("Spring 上下文尚未初始化，SpringContextUtil 未注入 ApplicationContext");
        }
        return context;
    }
}
