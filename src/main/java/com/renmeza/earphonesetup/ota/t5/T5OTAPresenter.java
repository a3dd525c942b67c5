/*
 * Loads firmware images from a single image file or a zip, files each into a left or right slot,
 * and flashes them over the SPP link held in _devObjSpp. connectSPP opens that link first.
 * startOta then calls selectFile to fill _rif_left and _rif_right, and doOTA to check the link,
 * the battery, the versions and the images needed for the reported GRS_STATUS. doOTA hands the
 * update to a worker thread running otaing, while a second thread polls the loaded byte count for
 * progress. The volatile _isReportProgress flag, the byte counters and the per-side success flags
 * are shared between these threads and decide the result code given to the listener.
 */
package com.renmeza.earphonesetup.ota.t5;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.awota.ota.ReadImageFile;
import com.awota.ota.cmd_const.GRS_STATUS;
import com.awota.ota.util.Utils;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ota.OTAListener;
import com.renmeza.earphonesetup.ota.OTAPresenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class T5OTAPresenter extends OTAPresenter {
    /**
     * Read in a loop by the progress thread and cleared by the OTA thread or by onDestroy, so it
     * must stay volatile for the polling loop to see the change and stop.
     */
    volatile boolean _isReportProgress = false;
    /**
     * Set to -1 at the start of each run and set to the rounded elapsed seconds only after every
     * flash step has returned. The finally block in otaing uses -1 to mean the run never got that
     * far.
     */
    double _duration = -1;
    DevObjSPP _devObjSpp;
    /**
     * Denominator for progress: the sum of both image lengths for a GRS pair, or one image length
     * for a standalone side.
     */
    int _total_byte_count = 0;
    /**
     * Bytes of the first image already sent, added to the link's live count so that the second
     * image of a pair continues the percentage instead of restarting at zero.
     */
    int _first_image_byte_count = 0;
    /**
     * String resource id for the outcome. It is chosen from the status at the start of otaing and
     * replaced by a failure id in the catch block.
     */
    int _ota_result_code = R.string.ota_ok;
    boolean _is_grs = false;
    boolean _is_left = false;
    boolean _is_l_ota_ok = false;
    boolean _is_r_ota_ok = false;

    /**
     * Helper that receives this presenter. onPause, onResume and connectSPP read or set its
     * isConnecting flag and call its checkBTState and getAdatper.
     */
    protected AutoCheckConnect _autoCheckConnect = new AutoCheckConnect(this);

    public T5OTAPresenter(OTAListener l, Devicebind bondEarphone) {
        super(l);
        this.earphone = bondEarphone;
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before the link is closed, so any thread still running finds it
        // null and sends no more callbacks.
        listener = null;
        Log.e("T5OTA", "t5ota onDestroy");
        _isReportProgress = false;
        try {
            if (_devObjSpp != null) _devObjSpp.close();
            _devObjSpp = null;
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
        }
    }

    @Override
    public boolean isConnected() {
        try {
            if (_devObjSpp == null)
                return false;
            GRS_STATUS grsStatus = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();
            if (grsStatus == GRS_STATUS.Unknow)
                return false;
            else
                return true;
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the helper's isConnecting flag before leaving. onResume then asks the helper to
        // check the Bluetooth state only if the probe fails.
        _autoCheckConnect.isConnecting = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            boolean isConnected = isConnected();
            Log.i("OTAPresenter", "isConnected=" + isConnected);
            if (!isConnected) {
                _autoCheckConnect.checkBTState();
            }
        } catch (Exception e) {
            Log.e("OTAPresenter", e.getMessage(), e);
        }
    }

    @Override
    public void startOta(String otaPath) {
        // The update runs only when an image was loaded and passed the version check. selectFile
        // has already reported any failure to the listener.
        if (selectFile(otaPath)) {
            doOTA();
        }
    }

    /**
     * Runs every precondition on the calling thread and reports the first one that fails as
     * onError code 1. Only if all pass does it start a thread for otaing, so this method returns
     * before flashing begins.
     */
    private void doOTA() {
        try {
            if (_devObjSpp == null) {
                _isReportProgress = false;
                if (listener != null)
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                return;
            }

            if (_rif_left == null && _rif_right == null) {
                _isReportProgress = false;
                if (listener != null)
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                return;
            }

            // A reading of -1 is treated as a lost link. Readings below 3400 are refused as a low
            // battery.
            int voltage = _devObjSpp.send_OTA_CMD_GET_BATTERY();
            if (voltage == -1) {
                _isReportProgress = false;
                if (listener != null)
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                return;
            }
            if (voltage < 3400) {
                _isReportProgress = false;
                if (listener != null)
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_lowbattery));
                return;
            }

            // Runs the version check again here, now that a link exists. When selectFile ran it
            // before a connection, checkOTAVersionMatch returned without checking anything.
            try {
                checkOTAVersionMatch();
            } catch (Exception e) {
                _isReportProgress = false;
                if (listener != null)
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_checkerror));
                return;

            }
            _total_byte_count = 0;
            GRS_STATUS grsStatus = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();
            // A GRS pair needs both images because the two sides are flashed one after the other.
            // A standalone side needs only its own image. Any other status aborts as not
            // connected.
            if (grsStatus == GRS_STATUS.GRS_L || grsStatus == GRS_STATUS.GRS_R) {
                //双耳需要两个文件
                if (_rif_left == null || _rif_right == null) {
                    _isReportProgress = false;
                    if (listener != null)
                        listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                    return;
                }
                _total_byte_count = _rif_left.ImageLength() + _rif_right.ImageLength();
            } else if (grsStatus == GRS_STATUS.Standalone_L) {
                if (_rif_left == null) {
                    _isReportProgress = false;
                    if (listener != null)
                        listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                    return;
                }
                _total_byte_count = _rif_left.ImageLength();
            } else if (grsStatus == GRS_STATUS.Standalone_R) {
                if (_rif_right == null) {
                    _isReportProgress = false;
                    if (listener != null)
                        listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                    return;
                }
                _total_byte_count = _rif_right.ImageLength();
            } else {
                _isReportProgress = false;
                if (listener != null)
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null) {
                            listener.onStartOTA();
                        }
                        otaing();
                    } catch (Exception e) {
                        Log.e("T5OTA", e.getMessage(), e);
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            _isReportProgress = false;
            if (listener != null)
                listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
            // Only an IOException drops the link reference. After that, isConnected reports false
            // and doOTA refuses to start until connectSPP runs again.
            if (e instanceof IOException) {
                onDisconnected();
            }
        }
    }

    /**
     * Reports the percentage about every 150 ms while the flag is set. Example: left 200000 bytes,
     * right 300000, left done (first count 200000), 150000 loaded → 350000*100/500000 = 70. The
     * listener and link are copied to locals, so a concurrent onDestroy cannot null them between
     * the check and the call.
     */
    private void updateProgressBar() {
        while (_isReportProgress) {
            OTAListener l = listener;
            DevObjSPP dev = _devObjSpp;
            if (l != null && dev != null) {
                l.onProgressChange((_first_image_byte_count + dev.LoadedCount()) * 100 / _total_byte_count);
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flashes the side that currently reports its status first. For a GRS pair it then hands over,
     * asks for the status again and flashes the other side. Progress is polled on a separate
     * thread until the flag is cleared.
     */
    private void otaing() {
        try {
            _duration = -1;
            _first_image_byte_count = 0;
            _isReportProgress = true;
            if (listener != null)
                listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip4));

            // Resets the per-side flags for each run. The catch block reads them to tell which
            // side already succeeded.
            _is_grs = false;
            _is_left = false;
            _is_l_ota_ok = false;
            _is_r_ota_ok = false;

            // Starts the link's loaded-byte count at zero, so the first progress values reflect
            // only this run.
            _devObjSpp.resetCount();
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateProgressBar();
                }
            });
            t1.start();

            long t = System.currentTimeMillis();
            GRS_STATUS grsStatus = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();

            // The success message depends on the status: a GRS pair reports one combined success,
            // and a standalone side reports its own.
            if (grsStatus == GRS_STATUS.GRS_L) {
                _ota_result_code = R.string.ota_ok;
                _is_left = true;
                _is_grs = true;
            } else if (grsStatus == GRS_STATUS.GRS_R) {
                _ota_result_code = R.string.ota_ok;
                _is_grs = true;
            } else if (grsStatus == GRS_STATUS.Standalone_L) {
                _ota_result_code = R.string.ota_ok_l;
                _is_left = true;
            } else if (grsStatus == GRS_STATUS.Standalone_R) {
                _ota_result_code = R.string.ota_ok_r;
            }

            if (grsStatus == GRS_STATUS.GRS_L || grsStatus == GRS_STATUS.Standalone_L) {
                if (listener != null)
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip2));

                if (_rif_left != null) {
                    _devObjSpp.writeFlashOTA2(_rif_left);
                    // Resets the live count after the first image and records that image's length.
                    // Progress for the second image is then first count plus new bytes, and never
                    // counts the first image twice.
                    _devObjSpp.resetCount();
                    _first_image_byte_count = _rif_left.ImageLength();
                    _is_l_ota_ok = true;
                }
            } else if (grsStatus == GRS_STATUS.GRS_R || grsStatus == GRS_STATUS.Standalone_R) {
                if (listener != null)
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip3));

                if (_rif_right != null) {
                    _devObjSpp.writeFlashOTA2(_rif_right);
                    _devObjSpp.resetCount();
                    _first_image_byte_count = _rif_right.ImageLength();
                    _is_r_ota_ok = true;
                }
            } else {
                _ota_result_code = R.string.ota_fail_lr;
                _isReportProgress = false;
                if (listener != null)
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                return;
            }

            _devObjSpp.write_tracer_res("tracer nvdsd 212");

            if (grsStatus == GRS_STATUS.GRS_L || grsStatus == GRS_STATUS.GRS_R) {
                // If the handover returns false, the run aborts through the catch block. There, a
                // pair with only the first side done gets the partial-success code.
                if (!_devObjSpp.send_OTA_CMD_HANDOVER(5000))
                    throw new Exception(MyApplication.getContext().getResources().getString(R.string.ota_handover_error));
                _devObjSpp.resetCount();

                // After the handover, the status is read again to learn which side is now being
                // reported, and the image for that side is written.
                grsStatus = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();
                if (grsStatus == GRS_STATUS.GRS_L) {
                    if (listener != null)
                        listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip2));
                    _devObjSpp.writeFlashOTA2(_rif_left);
                    _is_l_ota_ok = true;

                } else if (grsStatus == GRS_STATUS.GRS_R) {
                    if (listener != null)
                        listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip3));
                    _devObjSpp.writeFlashOTA2(_rif_right);
                    _is_r_ota_ok = true;
                }

                _devObjSpp.write_tracer_res("tracer nvdsd 212");
            }

            _duration = (System.currentTimeMillis() - t) / 1000.0;
            _duration = round(_duration);
            _isReportProgress = false;
            // Clears the flag before interrupting, so the progress thread wakes from its sleep and
            // exits rather than looping again.
            t1.interrupt();
            _devObjSpp.send_OTA_CMD_REBOOT_AND_POWERON((byte) 1);
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            // Chooses the failure message from how far the run got. Example: a GRS pair where the
            // left image was written and the handover threw → _is_l_ota_ok true, _is_r_ota_ok
            // false → ota_fail_l_ok_r_fail. A standalone side that fails before its write gets its
            // own side's failure id.
            if (_is_grs) {
                if (!_is_l_ota_ok && !_is_r_ota_ok) {
                    _ota_result_code = R.string.ota_fail_lr;
                } else if (_is_l_ota_ok) {
                    _ota_result_code = R.string.ota_fail_l_ok_r_fail;
                } else if (_is_r_ota_ok) {
                    _ota_result_code = R.string.ota_fail_r_ok_l_fail;
                }
            } else if (_is_left && !_is_l_ota_ok) {
                _ota_result_code = R.string.ota_fail_l;
            } else if (!_is_left && !_is_r_ota_ok) {
                _ota_result_code = R.string.ota_fail_r;
            }
            String message = e.getMessage();
            _isReportProgress = false;
            if (listener != null)
                listener.onError(2, MyApplication.getContext().getResources().getString(_ota_result_code));
        } finally {
            // onFinishOTA fires only when _duration was set, which happens after all flashing
            // completed. A run that threw before that point ends with onError alone.
            if (_duration != -1) {
                if (listener != null)
                    listener.onFinishOTA(_ota_result_code);
            }
        }
    }

    /**
     * Rounds to two decimals: 12.3456 → 1234.56 → 1235 → 12.35.
     */
    double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    private void onDisconnected() {
        _devObjSpp = null;
    }

    @Override
    public void connectSPP(BluetoothDevice dv) {
        try {
            Log.e("T5OTA", "connectSPP >>>>>>>start");
            _devObjSpp = new DevObjSPP(_autoCheckConnect.getAdatper(), dv);
            _autoCheckConnect.isConnecting = true;
        } catch (Exception e) {
            if (listener != null)
                listener.onError(-10, MyApplication.getContext().getResources().getString(R.string.ota_connectfail));
            _devObjSpp = null;
            return;
        }

        try {
            GRS_STATUS grsStatus = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();
            Log.e("T5OTA", "connectSPP >>>>>>> success");
            if (grsStatus != GRS_STATUS.Unknow) {
                if (listener != null)
                    listener.onSPPConnected();
            }
            _autoCheckConnect.isConnecting = true;
        } catch (Exception e) {
            if (listener != null)
                listener.onError(-10, MyApplication.getContext().getResources().getString(R.string.ota_connect_fail));
            _devObjSpp = null;
        }
    }

    /**
     * Returns without checking when there is no link, so loading a file before connecting
     * succeeds. Any mismatch reported by the link propagates to the caller unchanged.
     */
    private void checkOTAVersionMatch() throws Exception {
        try {
            if (_devObjSpp == null) return;
            if (_rif_left != null)
                _devObjSpp.checkImageVersionMatch(_rif_left);
            if (_rif_right != null)
                _devObjSpp.checkImageVersionMatch(_rif_right);
        } catch (Exception e) {
            throw e;
        }
    }

    ReadImageFile _rif_left;
    ReadImageFile _rif_right;

    /**
     * Returns true only if the file was read and the version check passed. Errors go to the
     * listener (code 0 for a file with no images, -1 for exceptions), and the stream is closed in
     * every case.
     */
    private boolean selectFile(String path) {
        FileInputStream fileInputStream = null;
        try {
            File file = new File(path);
            Log.i("T5OTA", "showSelectFile=" + file.getName());
            fileInputStream = new FileInputStream(file);
            // The extension test is case-sensitive. Any name that does not end in lower-case .zip
            // is parsed as one raw image.
            if (path.endsWith(".zip")) {
                if (listener != null)
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip1));
                unzip(fileInputStream);
            } else {
                byte[] bx = Utils.ReadAllBytes(fileInputStream);
                ReadImageFile rif = new ReadImageFile(bx);
                rif.Filename = file.getName();
                if (rif.getListImageInfo().size() == 0) {
                    _isReportProgress = false;
                    if (listener != null)
                        listener.onError(0, MyApplication.getContext().getResources().getString(R.string.update_tip1));
                    return false;
                }
                // The image's own isLeft decides the slot. The other slot is not cleared, so it
                // keeps whatever an earlier call loaded.
                if (rif.isLeft()) {
                    _rif_left = rif;
                } else {
                    _rif_right = rif;
                }
            }
            checkOTAVersionMatch();
            return true;
        } catch (Exception e) {
            if (listener != null)
                listener.onError(-1, e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Reads each zip entry fully into memory and tries to parse it as an image. Entries that fail
     * to parse or hold no image info are skipped. When several entries land in the same slot, the
     * last one wins.
     */
    public void unzip(InputStream stream) throws Exception {

        //返回对拷缓冲区的长度
        int len = 0;
        //创建缓冲区
        byte[] bufffer = new byte[1024];
        try {
            ZipInputStream zipInputStream = new ZipInputStream(stream);
            ZipEntry nextEntry = zipInputStream.getNextEntry();//返回zip中的一个条目
            while (nextEntry != null) {
                String fileName = nextEntry.getName();
                Log.i("T5OTA", "fileName=" + fileName);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while ((len = zipInputStream.read(bufffer)) > 0) {
                    outputStream.write(bufffer, 0, len);
                }
                outputStream.close();
                try {
                    ReadImageFile rif = new ReadImageFile(outputStream.toByteArray());
                    // This continue still runs the finally block, which closes the entry and
                    // fetches the next one. Without that, the loop would not advance.
                    if (rif.getListImageInfo().size() == 0) continue;
                    rif.Filename = fileName;
                    if (rif.isLeft()) {
                        _rif_left = rif;
                    } else {
                        _rif_right = rif;
                    }
                } catch (Exception e) {

                } finally {
                    zipInputStream.closeEntry();
                    nextEntry = zipInputStream.getNextEntry();
                }
            }
            zipInputStream.closeEntry();
            zipInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("getResources().getString(R.string.unzip_fail)");
        }
    }
}
