// Plain stand-in for the JieLi RCSP SDK's CommandBase: a command with its id, name, sequence number and answer status (0 ok).
package com.jieli.jl_bt_rcsp.data.model.base;

public class CommandBase {
    private final int id;
    private final String name;
    private int opCodeSn;
    private int status;

    public CommandBase(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return name + "{id=" + id + ", sn=" + opCodeSn + ", status=" + status + "}";
    }
}
