/*
 * Wraps the device policy service for one admin component, DeviceReceiver, behind a lazily created
 * singleton. onActivate asks the user to enable that admin. The lock, timeout, wipe and password
 * calls each check first that the admin is active. If it is not, they show a toast, except the two
 * password setters, which do nothing. The context from the first getInstance call is kept for the
 * toasts and for starting the system screens.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.receiver.DeviceReceiver;

import java.security.SecureRandom;

public class DeviceMethod {

    private static DeviceMethod mDeviceMethod;//单例对象
    private Context mContext;

    private DevicePolicyManager devicePolicyManager; //设备管理器
    private ComponentName componentName; //设备管理组件

    //私有化构造方法
    private DeviceMethod(Context context){
        this.mContext = context;
        //得到系统的服务
        devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(context, DeviceReceiver.class);//设备管理组件
    }

    //获取单例的方法
    public static DeviceMethod getInstance(Context context) {
        if (mDeviceMethod == null) {
            synchronized (DeviceMethod.class) {
                if (mDeviceMethod == null) {
                    mDeviceMethod = new DeviceMethod(context);
                }
            }
        }
        return mDeviceMethod;
    }

    //激活管理器,自己定义个激活的方法
    public void onActivate() {
        // This toast always shows. It is followed either by the system screen asking to add the
        // admin, or by a second toast saying the admin is already active.
        Toast.makeText(mContext, MiHomeApp.getContext().getString(R.string.activation), Toast.LENGTH_SHORT).show();
        if (!devicePolicyManager.isAdminActive(componentName)) {
            //没激活就要激活
            //隐式意图
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);//激活谁
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, MiHomeApp.getContext().getString(R.string.prompt_character));//描述
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, MiHomeApp.getContext().getString(R.string.device_activated), Toast.LENGTH_SHORT).show();
        }
    }

    //取消激活的方法
    public void onRemoveActivate() {
        // Runs without first checking that the admin is active.
        devicePolicyManager.removeActiveAdmin(componentName);
    }

    //设置锁屏密码,用系统自带的
    public void startLockMethod() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        mContext.startActivity(intent);
    }

    //设置数字密码
    public void setLockMethod() {
        //判断设备管理器是否激活,激活了才可以设置
        if (devicePolicyManager.isAdminActive(componentName)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            // The quality is set before the screen opens, so the new password must be numeric.
            devicePolicyManager.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, MiHomeApp.getContext().getString(R.string.please_activate_device), Toast.LENGTH_SHORT).show();
        }
    }

    //立即锁屏
    public void LockNow() {
        //判断设备管理器是否激活,激活了才可以设置
        if (devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.lockNow();
        } else {
            Toast.makeText(mContext, MiHomeApp.getContext().getString(R.string.please_activate_device), Toast.LENGTH_SHORT).show();
        }
    }

    //多长时间后锁屏
    public void LockByTime(long Time) {
        //判断设备管理器是否激活,激活了才可以设置
        if (devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.setMaximumTimeToLock(componentName, Time);//毫秒
        } else {
            Toast.makeText(mContext, MiHomeApp.getContext().getString(R.string.please_activate_device), Toast.LENGTH_SHORT).show();
        }
    }

    //清除所有按的数据,恢复出厂设置
    public void WipeData() {
        //判断设备管理器是否激活,激活了才可以设置
        if (devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);//位代码   1代表清空SD卡内容
        } else {
            Toast.makeText(mContext, MiHomeApp.getContext().getString(R.string.please_activate_device), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when the admin is not active, with no toast, unlike the lock and wipe methods.
     */
    public void setPassword(String password) {
        //判断设备管理器是否激活,激活了才可以设置
        if (devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
        }
    }

    //只适用于SDK26以上
    public void setPasswordWithToken(String password){
        if (!devicePolicyManager.isAdminActive(componentName)) {
            return;
        }

        // A fresh 32-byte random token is made on each call, registered, and used at once. If
        // registration returns false, the password is left unchanged. Below Android 8.0 nothing
        // happens after the token is built.
        byte[] token = new byte[32];
        new SecureRandom().nextBytes(token);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (devicePolicyManager.setResetPasswordToken(componentName, token)) {
                devicePolicyManager.resetPasswordWithToken(componentName, password, token, 0);
            }
        }
    }
}
