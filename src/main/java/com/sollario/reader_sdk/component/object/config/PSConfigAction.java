package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

/**
 * The action a toolbar item's state sends: an action name and its arguments by parameter name.
 */
public class PSConfigAction implements Cloneable {
    private String name;
    private HashMap<String, Object> args = new HashMap<>();

    public PSConfigAction() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public HashMap<String, Object> getArgs() { return args; }
    public void setArgs(HashMap<String, Object> args) { this.args = args; }

    @Override
    public PSConfigAction clone() {
        PSConfigAction copy = new PSConfigAction();
        copy.name = name;
        copy.args = args == null ? null : new HashMap<>(args);
        return copy;
    }
}
