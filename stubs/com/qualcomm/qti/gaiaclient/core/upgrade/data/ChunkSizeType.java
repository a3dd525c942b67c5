// Plain stand-in for the Qualcomm GAIA client's ChunkSizeType: which chunk size a publication gives.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum ChunkSizeType {
    DEFAULT, AVAILABLE, SET
}
