/*
 * Opens a classic Bluetooth serial (RFCOMM) socket to one device on a pool thread, then starts a
 * separate thread that keeps reading from it and hands each chunk to the listener. Connect
 * success, connect failure and disconnection are posted to the main thread, while received data is
 * delivered on the reader thread itself. write only works after openSPPCom has connected, because
 * the output stream is set only then. closeSPPCom clears the reading flag and closes the socket,
 * which makes the blocked read fail, so the loop ends and the disconnect callback fires; release
 * drops the listener so later callbacks go nowhere.
 */
package com.renmeza.earphonesetup.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.utils.ByteUtils;
import com.renmeza.manager.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 描    述：SPP 连接管理
 */
public class BluetoothSPPManager {
    private String TAG = "BluetoothSPPManager";
    private BluetoothSocket _socket;
    private BluetoothDevice _device;
    private InputStream _is; //input stream
    private OutputStream _os; //output stream
    /**
     * Polled by the reader loop; closeSPPCom or any read error sets it false, but a read already
     * blocked only returns once the socket is closed.
     */
    private boolean _isReading = false;
    private SPPListener listener;

    /**
     * Success, failure and disconnect arrive on the main looper; SPPDataReceive is called on the
     * reader thread, so listeners must hand UI work over themselves.
     */
    public interface SPPListener {
        void SPPConnectFail(BluetoothDevice device);
        void SPPConnectSuccess(BluetoothDevice device, BluetoothSocket socket);
        void SPPDataReceive(byte[] bytes);
        void SPPDisconnected(BluetoothDevice device);
    }
    /**
     * 设置监听
     */
    public void setListener(SPPListener listener) {
        this.listener = listener;
    }

    public BluetoothDevice getDevice() {
        return _device;
    }

    public BluetoothSocket getSocket() {
        return _socket;
    }

    /**
     * 连接 SPP
     * @param device
     */
    public void openSPPCom(BluetoothDevice device) {
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every connect attempt waits one second before it starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                _device = device;
                try {
                    // The service UUID is the first one the device reports; if getUuids returns
                    // null or an empty array, the outer catch turns the exception into
                    // SPPConnectFail.
                    String uuid = _device.getUuids()[0].toString();
                    _socket = _device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
                    Log.e(TAG, "socket created");
                    try {
                        // connect blocks this pool thread; on failure the socket is closed before
                        // the exception is rethrown, so the outer catch reports SPPConnectFail.
                        _socket.connect();
                    } catch (IOException e) {
                        try {
                            _socket.close();
                        } catch (IOException ignored) {
                        }
                        throw e;
                    }
                    _is = _socket.getInputStream();
                    _os = _socket.getOutputStream();
                    _isReading = true;
                    Log.i(TAG, "socket open stream ok");
                    //通知SPP连接成功
                    if (listener != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                // Checked again inside the posted runnable because release may
                                // clear the listener before the main thread runs it.
                                if (listener != null) {
                                    listener.SPPConnectSuccess(_device, _socket);
                                }
                            }
                        });
                    }
                    // 打开SPP读取线程
                    new Thread(new Runnable() {
                        public void run() {
                            byte[] buf = new byte[256];
                            int bufLength = 0;
                            while (_isReading) {
                                try {
                                    // Blocks until bytes arrive and returns at most 256; with 5
                                    // bytes read, readbuf is a 5-byte copy. At end of stream read
                                    // returns -1, Arrays.copyOf throws, and the generic catch ends
                                    // the loop.
                                    bufLength = _is.read(buf);
                                    byte[] readbuf = Arrays.copyOf(buf, bufLength);
                                    //数据在此处为SPP返回的数据
                                    if (listener != null) {
                                        listener.SPPDataReceive(readbuf);
                                    }
                                    Log.e(TAG, "read " + ByteUtils.byteToString(readbuf));
                                    continue;
                                } catch (IOException e) {
                                    Log.e(TAG, "run() read " + e.getMessage());
                                    _isReading = false;
                                } catch (Exception e) {
                                    _isReading = false;
                                }
                                // Reached only after a caught exception; a successful read skips
                                // it through continue.
                                break;
                            }
                            //通知SPP连接断开
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(()->{
                                if (listener != null) {
                                    listener.SPPDisconnected(_device);
                                }
                            });

                        }
                    }).start();
                } catch (Exception e) {
                    Log.i(TAG, "SPP socket closed" + e.getLocalizedMessage());

                    if (listener != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.SPPConnectFail(_device);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void release(){
        listener = null;
    }

    /**
     * 断开SPP
     */
    public void closeSPPCom() {
        // Clearing the flag alone would not stop a reader blocked in read; closing the socket is
        // what wakes it. Nulling the socket makes a second call do nothing.
        _isReading = false;
        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _socket = null;
            Log.i(TAG, "SPP socket closed");
        }
    }

    /**
     * 发送数据
     * @param data
     */
    public void write(byte[] data){
        try{
            // Runs on the caller's thread; an IOException is only printed, so the caller cannot
            // tell a failed send.
            _os.write(data);
            Log.e(TAG, "[TX]=>" + ByteUtils.byteToString(data));
        }catch(IOException e){
            e.printStackTrace();
        }
    }
}
