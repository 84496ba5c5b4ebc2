package com.selvetec.wcp.engine.flow.model;

/**
 * 基类：任务
 */
public abstract class Task extends Activity {

}
