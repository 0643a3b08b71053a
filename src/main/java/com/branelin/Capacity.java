/*
 * Reports the usable space on the external storage directory in whole megabytes, logging the call
 * and its result under the "Unity" tag.
 */
package com.branelin;

import android.os.Environment;
import android.util.Log;

public class Capacity {
    
    private int MEGABYTE = 1024*1024;

    public Capacity()
    {

    }
    
    /**
     * @return -1 is error, else return available space
     */
    public long SDCard()
    {
        Log.i("Unity", "GetSDCardCapacity");
        long availableSpace = -1L;
        try {
            availableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
            // Long division drops the remainder, so 1,572,864 bytes becomes 1 and anything under
            // 1,048,576 bytes becomes 0.
            availableSpace = availableSpace/MEGABYTE;
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i("Unity", "GetSDCardCapacity Result: " + availableSpace);
        return availableSpace;
    }
    
}
