/*
 * Sends earbud reads and writes, each addressed by MAC, down one of three paths. Per-device
 * handlers are registered in static maps keyed by MAC: JLDeviceImpl and QCYNewImpl handle their
 * own devices, and any other MAC gets a raw GATT read or write on characteristic UUIDs under
 * mService through BluetoothClient. Every method is synchronized on the class, so lookups,
 * registration and dispatch are serialized. Where a method checks both maps and a MAC appears in
 * both, the QCYNewImpl path wins. Several JL branches report success with code 0 at once, while
 * the device command completes on its own, or they never call the callback.
 */
package com.renmeza.earphonesetup.manager;

import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.renmeza.earphonesetup.manager.controlpan.EqualizerManager;

import java.util.HashMap;
import java.util.UUID;

public class QCYCmdManager {
    /**
     * GATT service holding every characteristic below. All of them use the Bluetooth base UUID
     * suffix and differ only in their leading 32-bit value.
     */
    public static final UUID mService =  UUID.fromString("0000A001-0000-1000-8000-00805f9b34fb");

    public static final UUID cEarphoneStatus = UUID.fromString("00000008-0000-1000-8000-00805f9b34fb"); // 耳机电量设置

    public static final UUID cLeftClick = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb"); //左耳机单击

    public static final UUID cRightClick = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"); //右耳机单击

    public static final UUID cLeftDClick = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb"); //左耳机双击

    public static final UUID cRightDClick = UUID.fromString("00000004-0000-1000-8000-00805f9b34fb"); //右耳机双击

    public static final UUID cEqSetting = UUID.fromString("0000000B-0000-1000-8000-00805f9b34fb"); //EQ


    public static final UUID cleftSClick = UUID.fromString("00000005-0000-1000-8000-00805f9b34fb"); //左耳机长按设置

    public static final UUID cRightSClick = UUID.fromString("00000006-0000-1000-8000-00805f9b34fb"); //右耳机长按设置

    public static final UUID cLanguage = UUID.fromString("00000009-0000-1000-8000-00805f9b34fb"); //语音播报设置

    public static final UUID cReset = UUID.fromString("0000000A-0000-1000-8000-00805f9b34fb");//恢复出厂设置

    public static final UUID cTime = UUID.fromString("0000000C-0000-1000-8000-00805f9b34fb");//时间戳

    public static final UUID cVersion = UUID.fromString("00000007-0000-1000-8000-00805f9b34fb"); // 版本号

    public static final UUID cEarbudsFunc = UUID.fromString("0000000F-0000-1000-8000-00805f9b34fb"); //功能激活

    public static final UUID cBtnSetting = UUID.fromString("0000000D-0000-1000-8000-00805f9b34fb"); //摁键设置

    public static final UUID cStatusSetting = UUID.fromString("0000000E-0000-1000-8000-00805f9b34fb"); //独立恢复出厂设置

    public static final UUID cFuncSetting = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"); //功能设置


    /**
     * Stays null until the first addJLDevice call. Lookups treat a null map and a missing MAC the
     * same way.
     */
    public static HashMap<String, JLDeviceImpl> mJLDevice;

    public static HashMap<String, QCYNewImpl> mQCYNewDevice;

    /**
     * Returns null when the map has not been created yet or the MAC is not registered. Callers use
     * null to choose the raw GATT path.
     */
    synchronized public static JLDeviceImpl getJLDevice(String mac) {
        if (mJLDevice != null) {
            if (mJLDevice.containsKey(mac)) {
                return mJLDevice.get(mac);
            }
        }
        return null;
    }

    /**
     * deviceImpl must not be null, since its connected device is read for the log line. The first
     * registration for a MAC wins and later adds are ignored, so call removeJLDevice first to
     * replace a handler.
     */
    synchronized public static void addJLDevice(String mac, JLDeviceImpl deviceImpl) {
        Log.e("QCYCmd","addJLDevice " + deviceImpl.getConnectedDevice().getAddress());
        if (mJLDevice == null) {
            mJLDevice = new HashMap<>();
        }
        if (!mJLDevice.containsKey(mac)) {
            mJLDevice.put(mac, deviceImpl);
        }
    }

    synchronized public static QCYNewImpl getNewDevice(String mac) {
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(mac)) {
                return mQCYNewDevice.get(mac);
            }
        }
        return null;
    }

    /**
     * Same put-if-absent rule as addJLDevice: a second handler for the same MAC is dropped
     * silently.
     */
    synchronized public static void addQCYNewDevice(String mac, QCYNewImpl deviceImpl) {
        if (mQCYNewDevice == null) {
            mQCYNewDevice = new HashMap<>();
        }
        if (!mQCYNewDevice.containsKey(mac)) {
            mQCYNewDevice.put(mac, deviceImpl);
        }
    }


    /**
     * Handlers keyed by MAC with the same lazy creation and first-registration-wins rules as the
     * device maps.
     */
    public static HashMap<String, EventFunctionImpl> mQCYEFModel;

    synchronized public static EventFunctionImpl getQCYModel(String mac) {
        if (mQCYEFModel != null) {
            if (mQCYEFModel.containsKey(mac)) {
                return mQCYEFModel.get(mac);
            }
        }
        return null;
    }

    synchronized public static void addQCYModel(String mac, EventFunctionImpl eventFunctionImpl) {
        if (mQCYEFModel == null) {
            mQCYEFModel = new HashMap<>();
        }
        if (!mQCYEFModel.containsKey(mac)) {
            mQCYEFModel.put(mac, eventFunctionImpl);
        }
    }

    synchronized public static void addQCYModelFlag( String mac) {
    }

    /**
     * For a JL device this only calls updateBattery and never invokes mINEarPower. Otherwise the
     * status characteristic is read raw, and a null client means nothing happens at all.
     */
    synchronized public static void readStatus(BluetoothClient mBtClient, String macAddress, BleReadResponse mINEarPower) {
        Log.e("QCYCmdManager", "readStatus " + macAddress);
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        if (jlDevice == null) {
            if (mBtClient != null) {
                mBtClient.read(macAddress, QCYCmdManager.mService, QCYCmdManager.cEarphoneStatus, mINEarPower);
            }
        } else {
            jlDevice.updateBattery();

        }

    }

    /**
     * On the JL path the callback still fires only when mBtClient is non-null, even though the
     * client is not used there. An empty or null language falls back to "JL01", sent as code 0
     * with bytes in the platform default charset.
     */
    synchronized public static void readLanuage(BluetoothClient mBtClient, String macAddress, BleReadResponse mINEarPower) {
        Log.e("QCYCmdManager", "readLanuage " + macAddress);
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        if (jlDevice == null) {
            if (mBtClient != null) {
                mBtClient.read(macAddress, QCYCmdManager.mService, QCYCmdManager.cLanguage, mINEarPower);
            }
        } else {
            String data = jlDevice.getLanuage();
            if (data == null || data.isEmpty()) {
                data = "JL01";
            }
            if (mBtClient != null) {
                mINEarPower.onResponse(0, data.getBytes());
            }
        }
    }

    /**
     * Raw reads are wrapped so the caller gets a dotted version string, not raw bytes. For a JL
     * device only getVersion is called, its return value is discarded and the callback never runs.
     */
    synchronized public static void readVersion(BluetoothClient mBtClient, String macAddress, BleReadResponse mINEarPower) {
        Log.e("QCYCmdManager", "readVersion " + macAddress);
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        if (jlDevice == null) {
            if (mBtClient != null) {
                mBtClient.read(macAddress, QCYCmdManager.mService, QCYCmdManager.cVersion, new BleReadResponse() {
                    @Override
                    public void onResponse(int code, byte[] data) {
                        // Worked cases: null or under 3 bytes gives "0.0.0". {1,4,0} gives
                        // "1.4.0". {0,0,0,2,1,7} gives "2.1.7". {0,0,0} with fewer than 6 bytes
                        // stays "0.0.0". Masking with 0xFF keeps bytes unsigned, so 0xC8 prints as
                        // 200, not -56.
                        String payload = "0.0.0";
                        if (data != null && data.length >= 3) {
                            String first = String.format("%d.%d.%d", data[0] & 0xFF, data[1] & 0xFF, data[2] & 0xFF);
                            if (!first.equals("0.0.0")) {
                                payload = first;
                            } else if (data.length >= 6) {
                                // 前三位为空时取后三位
                                payload = String.format("%d.%d.%d", data[3] & 0xFF, data[4] & 0xFF, data[5] & 0xFF);
                            }
                        }
                        // The original status code is passed on even when the payload fell back to
                        // "0.0.0".
                        mINEarPower.onResponse(code, payload.getBytes());
                    }
                });
            }
        } else {
            jlDevice.getVersion();
        }
    }

    /**
     * Raw read only when neither handler is registered. A QCYNew device answers through
     * readListner itself.
     */
    synchronized public static void readEQData(BluetoothClient mBtClient, String macAddress, UUID characterUUID, BleReadResponse readListner) {
        Log.e("QCYCmdManager", "readEQData " + macAddress);
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);

        // Same lookup as getNewDevice, done inline. The class lock is already held, so either form
        // behaves the same.
        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }

        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.read(macAddress, QCYCmdManager.mService, characterUUID, readListner);
            }
        } else if (qcyNewDevice != null) {
            qcyNewDevice.readEqData(readListner);
        }else {
            // The JL path starts getEQInfo and then calls back at once with code 0 and null data,
            // so readListner must accept null and should not expect the EQ values here.
            Log.e("QCYCmd","jl获取EQ ");
            jlDevice.getEQInfo();
            readListner.onResponse(0,null);
        }
    }

    /**
     * Same dispatch as readEQData. A QCYNew device gets the characteristic UUID to pick which
     * button, while the JL path calls updateSetting and never invokes readListner.
     */
    synchronized public static void readButtonValue(BluetoothClient mBtClient, String macAddress, UUID characterUUID, BleReadResponse readListner) {
        Log.e("QCYCmdManager", "readButtonValue " + macAddress);
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }
        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.read(macAddress, QCYCmdManager.mService, characterUUID, readListner);
            }
        } else if (qcyNewDevice != null) {
            qcyNewDevice.readButtonFunction(characterUUID, readListner);
        } else {
            jlDevice.updateSetting();
        }
    }


    /**
     * The QCYNew path ignores characterUUID. The JL path calls getCheckSwitch without invoking
     * readResponse.
     */
    synchronized public static void readCheckSwitch(BluetoothClient mBtClient, String macAddress, UUID characterUUID, BleReadResponse readResponse) {
        Log.e("QCYCmdManager", "readCheckSwitch " + macAddress + ", " + characterUUID.toString());
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }
        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.read(macAddress, QCYCmdManager.mService, characterUUID, readResponse);
            }
        } else if (qcyNewDevice != null) {
            qcyNewDevice.readCheckState(readResponse);
        } else {
            jlDevice.getCheckSwitch();
        }

    }

    /**
     * Only JL registration is checked. A registered JL MAC gets no read and no callback, and a
     * QCYNew MAC is read as raw GATT.
     */
    synchronized  public static void readCharacteristic(BluetoothClient mBtClient, String macAddress, UUID characterUUID, BleReadResponse readResponse) {
        Log.e("QCYCmdManager", "readCharacteristic " + macAddress + ", " + characterUUID.toString());
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        if (jlDevice == null) {
            if (mBtClient != null) {
                mBtClient.read(macAddress, QCYCmdManager.mService, characterUUID, readResponse);
            }
        }

    }


    /**
     * The handler is destroyed before its map entry is removed. getJLDevice re-enters the class
     * lock already held. An unknown MAC only produces the two log lines.
     */
    synchronized public static void removeJLDevice(String mac) {
        Log.e("JLWatch","start removeJLDevice " + mac);
        JLDeviceImpl deviceImpl = getJLDevice(mac);
        if (deviceImpl != null) {
            deviceImpl.destoryJLDevice();
        }
        if (mJLDevice != null) {
            mJLDevice.remove(mac);
        }
        Log.e("JLWatch","removeJLDevice " + mac);
    }

    /**
     * A null UUID returns with no callback. On the QCYNew and JL paths only buffer[0] is used, so
     * buffer must hold at least one byte there.
     */
    synchronized public static void writeButtonSetting(BluetoothClient mBtClient, String macAddress, UUID characterUUID, byte[] buffer, BleWriteResponse writeResponse) {
        if (characterUUID == null) {
            return;
        }
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }
        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.write(macAddress, QCYCmdManager.mService, characterUUID, buffer, writeResponse);
            }
        } else if (qcyNewDevice != null) {
            qcyNewDevice.setButtonFun(characterUUID, buffer[0], writeResponse);
        } else {
            // Maps each button characteristic to a JL setter: 1 is single click, 2 is double
            // click, 3 is long press (the S UUIDs), left then right. For example, cRightDClick
            // with buffer {5} calls setRightClick2(5).
            if (characterUUID.equals(QCYCmdManager.cLeftClick)) {
                jlDevice.setLeftClick1(buffer[0]);
            } else if (characterUUID.equals(QCYCmdManager.cLeftDClick)) {
                jlDevice.setLeftClick2(buffer[0]);
            } else if (characterUUID.equals(QCYCmdManager.cleftSClick)) {
                jlDevice.setLeftClick3(buffer[0]);
            } else if (characterUUID.equals(QCYCmdManager.cRightClick)) {
                jlDevice.setRightClick1(buffer[0]);
            } else if (characterUUID.equals(QCYCmdManager.cRightDClick)) {
                jlDevice.setRightClick2(buffer[0]);
            } else if (characterUUID.equals(QCYCmdManager.cRightSClick)) {
                jlDevice.setRightClick3(buffer[0]);
            }
            // Success is reported even when the UUID matched no setter, and without waiting for
            // the device.
            if (writeResponse != null) {
                writeResponse.onResponse(0);
            }

        }
    }


    /**
     * On the QCYNew and JL paths, characterUUID and buffer are ignored and a full settings restore
     * is issued.
     */
    synchronized public static void writeReset(BluetoothClient mBtClient, String macAddress, UUID characterUUID, byte[] buffer, BleWriteResponse writeResponse) {
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }
        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.write(macAddress, QCYCmdManager.mService, characterUUID, buffer, writeResponse);
            }
        } else if (qcyNewDevice != null) {
            qcyNewDevice.restoreSetting(writeResponse);
        } else {
            // The command result is discarded, so a failed restore still reports code 0 to
            // writeResponse just below.
            jlDevice.restoreSettings(new CommandCallback() {
                @Override
                public void onErrCode(BaseError error) {}

                @Override
                public void onCommandResponse(CommandBase commandBase) {}
            });
            if (writeResponse != null) {
                writeResponse.onResponse(0);
            }
        }
    }


    /**
     * A first byte of 0x01 enables in-ear detection and any other value disables it. The JL path
     * never calls writeResponse.
     */
    synchronized public static void writeInearCheck(BluetoothClient mBtClient, String macAddress, UUID characterUUID, byte[] buffer, BleWriteResponse writeResponse) {
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }
        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.write(macAddress, QCYCmdManager.mService, characterUUID, buffer, writeResponse);
            }
        } else if (qcyNewDevice != null) {
            if (buffer[0] == (byte) 0x01) {
                qcyNewDevice.openCheck(writeResponse);
            } else {
                qcyNewDevice.closeCheck(writeResponse);
            }

        } else {
            if (buffer[0] == (byte) 0x01) {
                jlDevice.setInEarCheck(true);
            } else {
                jlDevice.setInEarCheck(false);
            }
        }
    }


    synchronized public static void writeCharacteristic(BluetoothClient mBtClient, String macAddress, UUID characterUUID, byte[] buffer, BleWriteResponse writeResponse) {
        Log.e("QCYCmdManager", "writeCharacteristic " + macAddress + ", " + characterUUID.toString());
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);
        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }
        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.write(macAddress, QCYCmdManager.mService, characterUUID, buffer, writeResponse);
            }
        } else if (qcyNewDevice != null) {
            // The timestamp is built by the QCYNew handler, so buffer is not read and may be empty
            // for cTime.
            if (characterUUID.equals(QCYCmdManager.cTime)) {
                qcyNewDevice.sendTimeStamp(writeResponse);
            } else if (characterUUID.equals(QCYCmdManager.cReset) || characterUUID.equals(QCYCmdManager.cStatusSetting)) {
                // For cReset and cStatusSetting, 0x01 restores settings, 0x02 resets the earbuds
                // and 0x03 does a factory reset. Any other first byte does nothing and fires no
                // callback.
                if (buffer[0] == (byte) 0x01) {
                    qcyNewDevice.restoreSetting(writeResponse);
                } else if (buffer[0] == (byte) 0x02) {
                    qcyNewDevice.resetEarbuds(writeResponse);
                } else if (buffer[0] == (byte) 0x03) {
                    qcyNewDevice.factoryEarbuds(writeResponse);
                }
            } else {
                // Every other characteristic on a QCYNew device still goes out as a raw GATT
                // write.
                if (mBtClient != null) {
                    mBtClient.write(macAddress, QCYCmdManager.mService, characterUUID, buffer, writeResponse);
                }
            }
        } else {
            // The JL path handles only cReset with first byte 0x01 (restore settings) or 0x02
            // (clear paired records). Every other case does nothing and leaves writeResponse
            // uncalled.
            if (characterUUID.equals(QCYCmdManager.cReset) && buffer[0] == (byte) 0x01) {
                jlDevice.restoreSettings(new CommandCallback() {
                    @Override
                    public void onErrCode(BaseError error) {}

                    @Override
                    public void onCommandResponse(CommandBase commandBase) {}
                });
                if (writeResponse != null) {
                    writeResponse.onResponse(0);
                }
            } else if (characterUUID.equals(QCYCmdManager.cReset) && buffer[0] == (byte) 0x02) {
                jlDevice.clearPairedRecord(new CommandCallback() {
                    @Override
                    public void onErrCode(BaseError error) {}

                    @Override
                    public void onCommandResponse(CommandBase commandBase) {}
                });
                if (writeResponse != null) {
                    writeResponse.onResponse(0);
                }
            }
        }
    }


    /**
     * Raw writes send buffer unchanged. The QCYNew path turns it into gains, Q values and
     * frequencies through EqualizerManager, and the JL path passes it whole to setEQ.
     */
    synchronized public static void writeEQ(BluetoothClient mBtClient, String macAddress, UUID characterUUID, byte[] buffer, BleWriteResponse response) {
        Log.e("QCYCmdManager", "writeEQ " + macAddress + ", " + characterUUID.toString());
        JLDeviceImpl jlDevice = QCYCmdManager.getJLDevice(macAddress);

        QCYNewImpl qcyNewDevice = null;
        if (mQCYNewDevice != null) {
            if (mQCYNewDevice.containsKey(macAddress)) {
                qcyNewDevice = mQCYNewDevice.get(macAddress);
            }
        }

        if (jlDevice == null && qcyNewDevice == null) {
            if (mBtClient != null) {
                mBtClient.write(macAddress, QCYCmdManager.mService, characterUUID, buffer, response);
            }
        } else if (qcyNewDevice != null) {
            // buffer[0] selects both the Q array and the frequency array, while changeGainData
            // derives the gains from the whole buffer.
            qcyNewDevice.setEQ(EqualizerManager.changeGainData(buffer),EqualizerManager.getQArray(buffer[0]),EqualizerManager.getFreqArray(buffer[0]), response);
        } else {
            jlDevice.setEQ(buffer);
            // On this path response is called without a null check, so callers must pass one. Code
            // 0 is sent without waiting for the device.
            response.onResponse(0);
        }
    }
}
