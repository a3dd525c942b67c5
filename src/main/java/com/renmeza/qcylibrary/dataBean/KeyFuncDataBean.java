/*
 * Parses payloads of key-type and function-number byte pairs into a map keyed by the type as a
 * decimal string, and encodes such a map back into pairs.
 */
package com.renmeza.qcylibrary.dataBean;

import java.util.HashMap;

public class KeyFuncDataBean extends DataBean{

    HashMap<String,Integer> keyFunMap= new HashMap<>();

    public KeyFuncDataBean(byte[] data) {
        super(data);
        setReceiveData(data);
    }

    @Override
    public boolean setReceiveData(byte[] data){
        super.setReceiveData(data);
        if(data!=null) {
            fullData = data;
            // Expects an even length. The map is never cleared, so types absent from a new payload
            // keep their old values. Types keep their sign and functions are read unsigned, so
            // {0x01, 0x85} stores "1" mapped to 133.
            for (int i = 0; i < data.length; i += 2)
            {
                int type = data[i];
                keyFunMap.put(type+"", (int) (data[i+1]&0xff));
            }
        }
        return true;
    }

    /**
     * 所有自定义按键功能
     * @return
     */
    public HashMap<String,Integer> getAllFuns(){
        return keyFunMap;
    }

    /**
     * 获取对应指定类型的按键功能号
     * @param keyType
     * @return
     */
    public int getFunctionID(int keyType){
        if(keyFunMap.containsKey(keyType+"")){
            return keyFunMap.get(keyType+"");
        }else {
            return 0;
        }

    }

    /**
     * 设置按键功能号
     * @param map
     * @return
     */
    public static byte[] getSettingFunctionCMD(HashMap<String, Integer> map){
        byte[] setData = new byte[map.size()*2];
        int i =0;
        // Pair order follows HashMap iteration. Each key must parse as a byte (-128..127), and
        // each value keeps only its low byte, so 133 is sent as 0x85.
        for(String type: map.keySet()){
            setData[i++] = Byte.parseByte(type);
            setData[i++] = map.get(type).byteValue();
        }
        return setData;
    }
}
