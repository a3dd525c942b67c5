// Plain stand-in for the Realsil DFU SDK's Throughput: transfer speed (the stand-in measures none).
package com.realsil.sdk.dfu.model;

public class Throughput {
}
