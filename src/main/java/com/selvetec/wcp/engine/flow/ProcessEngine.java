/*
 * Spring bean named processEngine holding the injected DeploymentManager; ProcessEngineContext
 * reaches the manager through this bean.
 */
package com.selvetec.wcp.engine.flow;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程引擎：持有流程部署管理器
 */
@Component("processEngine")
public class ProcessEngine {

    @Autowired
    private DeploymentManager deploymentManager;

    public DeploymentManager getDeploymentManager() {
        return deploymentManager;
    }
}
