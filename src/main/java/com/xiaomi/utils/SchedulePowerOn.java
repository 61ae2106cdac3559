/*
 * Asks the system "security" service to schedule a wake-up time for a package by calling its
 * setWakeUpTime method through reflection. The class and method are looked up again on every call,
 * and reflection failures are logged and printed rather than thrown.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SchedulePowerOn {
    //在定时执行的程序里调用，可以在预定的时间的再次执行
    public static void setWakeUpTime(Context context,String pkgname,long startMills) {
        Class<?> mSecurityManagerClass = null;
        Method setWakeUpTimeMethord = null; 
        try {
             mSecurityManagerClass=Class.forName("miui.security.SecurityManager");
            //get promedure
             setWakeUpTimeMethord=mSecurityManagerClass.getMethod("setWakeUpTime",new Class[]{String.class,long.class});
            //set promedure accessable
            setWakeUpTimeMethord.setAccessible(true);;
            //get instance of security manager
            Object mSecurityManager=(Object) context.getSystemService("security");
            //set the wakeup time
            setWakeUpTimeMethord.invoke(mSecurityManager, pkgname,startMills);
        } catch (ClassNotFoundException e) {
            Log.d("devtag", e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.d("devtag", e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d("devtag", e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // String.valueOf turns a null message into the text "null", as the exception wrapped
            // by a failed invoke may carry no message.
            Log.d("devtag", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }         
        
    }
}
