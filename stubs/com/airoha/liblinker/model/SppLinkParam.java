// Plain stand-in for the Airoha linker SDK's SppLinkParam: an SPP link to a device address.
package com.airoha.liblinker.model;

public class SppLinkParam {
    private static final int LINK_TYPE_SPP = 1;
    private final String address;

    public SppLinkParam(String address) {
        this.address = address;
    }

    public int getLinkType() {
        return LINK_TYPE_SPP;
    }

    public String getLinkAddress() {
        return address;
    }
}
