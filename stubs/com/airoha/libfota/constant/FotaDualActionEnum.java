// Plain stand-in for the Airoha FOTA SDK's FotaDualActionEnum: the stand-in offers no actions.
package com.airoha.libfota.constant;

public enum FotaDualActionEnum {
}
