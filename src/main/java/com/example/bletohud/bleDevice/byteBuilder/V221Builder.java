/*
 * Turns HUD commands into byte frames for the Bluetooth link and, for most commands, hands those
 * frames to the chat service's data handler. There are two paths. The byte[]-returning builders
 * describe a command as an ordered list of Entity values: setByteDataToEnity encodes each value
 * into bytes, buildCmdData concatenates them, and ToolUtil.getWriteData wraps the result. The
 * boolean send methods instead fill a byte array by index, wrap it the same way, and post it as
 * message 1 on dataHandler. Every Entity list must be encoded before it is concatenated, because
 * buildCmdData reads only the bytes that the encoding step stored.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.AesUtil;
import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.BuildByteMethod;
import com.example.bletohud.bleDevice.CamerasInfo;
import com.example.bletohud.bleDevice.Md5Util;
import com.example.bletohud.bleDevice.ToolUtil;
import com.example.bletohud.bleDevice.Utils;
import com.example.bletohud.bleDevice.log.L;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder for one protocol dialect. An instance holds only the handler and a log prefix, so one
 * builder can be reused for every frame.
 */
public class V221Builder implements BuildByteMethod{
    /**
     * Prefix for the log lines written before frames are posted.
     */
    private final String VERSION = "V221";
    /**
     * Destination of every frame built by the boolean send methods. Each frame is posted as
     * message 1 with the bytes in obj, so this must be non-null before any of those methods runs.
     * The byte[]-returning builders never use it.
     */
    BluetoothChatService.DataHandler dataHandler;

    /**
     * Only stores the handler; nothing is sent at construction.
     */
    public V221Builder(BluetoothChatService.DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    //################以下是CID为7的控制命令部分############################################
    //cid:7 参数为方向，导航底图，距离，当前道路，距离下一导航的时分秒，距离下一导航的距离(单位是米)，限速值
    @Override
    public byte[] sendCustomNavigationInformationWithDirection(int directionInt, Bitmap imgBitmap,int distanceInt, String roadStr, String imgName, int sumtime, int stillDistance, int limitedSpeed) {
            // Entity arguments are (type, length, value). Type 7 is the leading command byte and
            // type 1 is an integer written in 1, 2 or 4 bytes; setByteDataToEnity handles the
            // other types. List order is wire order.
            Entity entityCID = new Entity(7, 1, 0x40);
            Entity entityDirection = new Entity(1, 1, directionInt);
            // Type 8 sends the bitmap unscaled, and attach length 4 puts a 4-byte byte count of
            // the image before its data.
            Entity entityCurrentImg = new Entity(8, 0, imgBitmap);
            entityCurrentImg.setAttachLent(4);
            Entity entityCurrentDistance = new Entity(1, 4, distanceInt);
            // Both names are UTF-8 with a 1-byte length prefix; the image name goes on the wire
            // before the road name.
            Entity entityCurrentName = new Entity(2, 0, imgName);
            entityCurrentName.setAttachLent(1);
            Entity entityNextRoadName = new Entity(2, 0, roadStr);
            entityNextRoadName.setAttachLent(1);
            // All three entities carry the same total seconds, and types 3, 4 and 5 split it: 7384
            // s becomes hour 2 (2 bytes), minute 3 and second 4.
            Entity entityNextFormHour = new Entity(3, 2, sumtime);//下一个导航拐点距离当前：时
            Entity entityNextFormMinutes = new Entity(4, 1, sumtime);//下一个导航拐点距离当前：分
            Entity entityNextFormSeconds = new Entity(5, 1, sumtime);//下一个导航拐点距离当前：秒
            Entity entityNextDistance = new Entity(1, 4, stillDistance);//下一个导航拐点的距离
            //限速值用2字节表示
            Entity entityNextSpeed = new Entity(1, 2, limitedSpeed);

            List<Entity> listEnity = new ArrayList<>();
            listEnity.add(entityCID);
            listEnity.add(entityDirection);
            listEnity.add(entityCurrentImg);
            listEnity.add(entityCurrentDistance);
            listEnity.add(entityCurrentName);
            listEnity.add(entityNextRoadName);
            listEnity.add(entityNextFormHour);
            listEnity.add(entityNextFormMinutes);
            listEnity.add(entityNextFormSeconds);
            listEnity.add(entityNextDistance);
            listEnity.add(entityNextSpeed);
            // Mode 0 only matters for type 6 images; this list has none, so the argument has no
            // effect here.
            setByteDataToEnity(listEnity,0);
            // The payload is 0x40, direction byte, 4-byte image length, image, 4-byte distance,
            // name length and name, road length and road, hours, minutes, seconds, 4-byte
            // remaining distance and 2-byte limit.
            return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    //################以下是CID为7的控制命令部分############################################
    //cid:7 参数为摄像头类别，距离，限速值，图片
    @Override
    public byte[] sendCustomeCameraInformationWithType(int type, int distanceInt, int speedInt, Bitmap imgBitmap) {
        // The frame reads 0x41, type (1 byte), distance in meters (2 bytes), speed (1 byte), then
        // the image with a 4-byte length before it. The one-byte fields keep only their low 8
        // bits.
        Entity entityCID = new Entity(7, 1, 0x41);
        Entity entityType = new Entity(1, 1, type);
        Entity entityDistance = new Entity(1, 2, distanceInt);//meter
        Entity entitySpeed = new Entity(1, 1, speedInt);
        Entity entityImg = new Entity(8, 0, imgBitmap);
        entityImg.setAttachLent(4);
        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityType);
        listEnity.add(entityDistance);
        listEnity.add(entitySpeed);
        listEnity.add(entityImg);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    //################以下是CID为7的控制命令部分############################################
    //cid:7  停止导航命令
    @Override
    public byte[] sendNavigationHold() {
        // Only the command byte and a fixed 2-byte zero argument; no caller input goes into this
        // frame.
        Entity entityCID = new Entity(7, 1, 0x42);
        Entity entityType = new Entity(1, 2, 0x0000);
        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityType);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    //################以下是CID为7的控制命令部分############################################
    //cid:7 发送车道线，参数为图片坐标和图片
    @Override
    public byte[] sendRoadImageWithPositionX(int top, int left, Bitmap roadImgBitmap) {
        Log.i("=======","车道");
        // Same layout as the cancel variant below: 0x03, 2-byte top, 2-byte left, then the image.
        // Unlike the navigation and camera images, this image gets no setAttachLent call.
        Entity entityCID = new Entity(7, 1, 0x03);
        Entity entityTop = new Entity(1, 2, top);
        Entity entityLeft = new Entity(1, 2, left);
        Entity entityCarImg = new Entity(6, 0, roadImgBitmap);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityTop);
        listEnity.add(entityLeft);
        listEnity.add(entityCarImg);
        // Mode 1 is the value passed to ToolUtil.getNewBitmap when the type 6 image is rescaled;
        // getNewImgByte passes 0 instead.
        setByteDataToEnity(listEnity,1);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }

    @Override
    public byte[] sendCancleRoadImageWithPositionX(int top, int left, Bitmap roadImgBitmap) {
        // Shares command byte 0x04 with cancelShowRoadImage, but this frame carries coordinates
        // and may carry an image.
        Entity entityCID = new Entity(7, 1, 0x04);
        Entity entityTop = new Entity(1, 2, top);
        Entity entityLeft = new Entity(1, 2, left);
        Entity entityCarImg = null;
        // The image is optional. With a null bitmap the list holds three entities and the frame
        // ends after the left coordinate.
        if(roadImgBitmap!=null) {
            entityCarImg = new Entity(6, 0, roadImgBitmap);//图片可选
        }

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityTop);
        listEnity.add(entityLeft);
        if(roadImgBitmap!=null) {
            listEnity.add(entityCarImg);
        }
        setByteDataToEnity(listEnity,1);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }

    @Override
    public byte[] cancelShowRoadImage() {
        //取消车道命令 控制命令 0x04 ，用来控制取消车道命令
        Entity entityCID = new Entity(7, 1, 0x04);
        // Here the argument after 0x04 is a single zero byte, not the two 2-byte coordinates of
        // the variant above.
        Entity entityIsShow = new Entity(1, 1, 0x0000);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityIsShow);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));

    }
    @Override
    public byte[] clearText() {
        // Command 0x47 followed by the two argument bytes that encode 0.
        Entity entityCID = new Entity(7, 1, 0x47);
        Entity entityIsShow = new Entity(1, 2, 0x0000);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityIsShow);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    //cid:7 获取OBD数据
    public byte[] getOBDInfoData(String cmd,int whoSend) {
        // whoSend goes out as one byte, followed by cmd as raw UTF-8. The string has no length
        // prefix, so it fills the rest of the payload.
        Entity entityCID = new Entity(7, 1, 0x0B);
        Entity entityWhoSend = new Entity(1, 1, whoSend);
        Entity entityCmd = new Entity(2, 0, cmd);
        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityWhoSend);
        listEnity.add(entityCmd);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));

    }
    //cid:7 获取TPMS数据
    public byte[] getTPMSInfoData(int which) throws UnsupportedEncodingException {
        // The declared UnsupportedEncodingException cannot come from this list, since it holds no
        // string entity.
        Entity entityCID = new Entity(7, 1, 0x0D);
        //1~4 对应 0~3 号轮胎，其他值为全部(0xff)
        int which_wheel;
        // The caller numbers wheels 1 to 4 and the wire numbers them 0 to 3: which = 3 sends 0x02,
        // while 0, 5 or any other value sends 0xff.
        switch (which) {
            case 1:
                which_wheel = 0x00;
                break;
            case 2:
                which_wheel = 0x1;
                break;
            case 3:
                which_wheel = 0x2;
                break;
            case 4:
                which_wheel = 0x3;
                break;
            default:
                which_wheel = 0xff;
        }
        Entity entityWheel = new Entity(1, 1, which_wheel);
        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityWheel);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));

    }
    public byte[] getSpeedRateData() throws UnsupportedEncodingException {
        // Sends command 0x50 with a fixed zero byte.
        Entity entityCID = new Entity(7, 1, 0x50);
        Entity entityIsShow = new Entity(1, 1, 0);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityIsShow);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    public byte[] getSetSpeedADJ(int adj) throws UnsupportedEncodingException {
        // adj is cut to its low 8 bits, so 300 goes out as 44.
        Entity entityCID = new Entity(7, 1, 0x10);
        Entity entityAdj = new Entity(1, 1, adj);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityAdj);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    public byte[] getLightLevelData() throws UnsupportedEncodingException {
        // The single argument byte is always 5 for this query.
        Entity entityCID = new Entity(7, 1, 0x51);
        Entity entityIsShow = new Entity(1, 1, 5);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityIsShow);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    @Override
    public byte[] sendLightAdjust(int light) {
        Entity entityCID = new Entity(7, 1, 0x11);
        Entity entityLight = new Entity(1, 1, light);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityLight);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    public byte[] getUSR_DATA(String cmd) {
        // Builds the same frame as sendCustomData: 0xEE followed by the command string's UTF-8
        // bytes, with no length prefix.
        Entity entityCID = new Entity(7, 1, 0xEE);
        Entity entityCmd = new Entity(2, 0, cmd);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityCmd);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));

    }
    @Override
    public byte[] setBTPowerWithState(int powerState) {
        // powerState is cast to one byte after command 0xE0.
        Entity entityCID = new Entity(7, 1, 0xE0);
        Entity entityPowerState = new Entity(1, 1, powerState);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityPowerState);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    @Override
    public byte[] sendCustomData(String cmd) {
        Entity entityCID = new Entity(7, 1, 0xEE);
        Entity entityCmd = new Entity(2, 0, cmd);

        List<Entity> listEnity = new ArrayList<>();
        listEnity.add(entityCID);
        listEnity.add(entityCmd);
        setByteDataToEnity(listEnity,0);
        return ToolUtil.getWriteData(buildCmdData(listEnity));
    }
    @Override
    public boolean sendTime(){
        // A null date frame returns false without posting anything.
        Message msg = dataHandler.obtainMessage(1);
        byte[] ret = getDateByte();
        if (ret == null) {
            return false;
        }
        L.e(VERSION+"发送时间="+ AesUtil.parseByte2HexStr(ret));
        msg.obj = ret;
        msg.sendToTarget();
        return true;
    }
    @Override
    public boolean sendText(String textTxt){
        // Plain text uses text id 6; cancelShowText reuses the same path with id 7.
        return sendText((byte)6,textTxt);
    }
    /**
     * Returns true even when no frame was built. False means building threw, for example on a null
     * text.
     */
    public boolean sendText(byte id,String textTxt){
        Message msg = null;
        byte[] ret;
        try {
            if ((ret = getNewTextInfo(id,textTxt)) != null) {
                L.e(VERSION+"发送文本指令="+AesUtil.parseByte2HexStr(ret));
                msg = dataHandler.obtainMessage(1);
                msg.obj = ret;
                msg.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }

    /**
     * Delegates to Utils.getNewDateByte; this method adds no framing of its own.
     */
    public byte[] getDateByte() {
        return Utils.getNewDateByte();
    }

    /**
     * The frame has a 10-byte header before the text: id, 2-byte display time 60, 2-byte text size
     * 0x14, color byte 3 and the four fixed bytes 0x00 0xff 0xff 0xff. Text "hi" gives 12 bytes,
     * and the empty text from cancelShowText gives just the header.
     */
    private byte[] getNewTextInfo(byte txtID,String message) throws UnsupportedEncodingException {
        int time=60;//显示时间
        byte textColor=3;//字体颜色
        byte[] newnum = message.getBytes("UTF-8");
        byte[] nums = new byte[10+newnum.length];
        byte[] showTime = ToolUtil.intToByteArray16(time);
        byte[] textSize = ToolUtil.intToByteArray16(0x14);
        byte[] bbb = new byte[]{0x00,(byte)0xff,(byte)0xff,(byte)0xff};
        // Each index is routed to one field by range, so the ranges must cover 0 to nums.length -
        // 1 with no gaps, or a slot stays zero.
        for(int i = 0; i < nums.length; i++){
            if(i==0) {
                nums[i] = txtID;
            }else if(i>0&&i<3) {
                nums[i] = showTime[i-1];
            }else if(i>=3&&i<5) {
                nums[i] = textSize[i-3];
            }else if(i==5) {
                nums[i] = textColor;
            }else if(i>=6&&i<10) {
                nums[i] = bbb[i-6];
            }else {
                nums[i] = newnum[i-10];
            }
        }
        return ToolUtil.getWriteData(nums);
    }

    @Override
    public boolean cancelShowText() {
        // Cancelling sends a text frame with id 7 and no text, which is only the 10-byte header.
        return sendText((byte)7,"");
    }

    /**
     * Posts the phone frame as message 1. It returns false only when building throws, for example
     * when callName is empty and phoneStr is null.
     */
    @Override
    public boolean sendPhoneWithName(int phoneType, String phoneStr, String callName) {
        Message msg;
        try {
            byte[] ret = getNewPhoneInfo(phoneType,phoneStr,callName);
            if (ret != null) {
                L.e(VERSION+"发送电话="+AesUtil.parseByte2HexStr(ret));
                msg = dataHandler.obtainMessage(1);
                msg.obj = ret;
                msg.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }
    private byte[] getNewPhoneInfo(int phoneType, String phoneStr, String callName) throws UnsupportedEncodingException {
        byte[] newnum;
        // A non-empty caller name wins; the number string is sent only when the name is null or
        // empty.
        if(callName==null||"".equals(callName)) {
            newnum = phoneStr.getBytes("UTF-8");
        }else {
            newnum = callName.getBytes("UTF-8");
        }
        // The layout is 0x0C, 4-byte phoneType, the chosen text and a trailing 0x00, so the name
        // "Bob" gives 9 bytes.
        byte[] nums = new byte[newnum.length+6];

        byte[] phoneCode = ToolUtil.intToByteArray32(phoneType);

        for(int i = 0; i < nums.length; i++){
            if(i==0) {
                nums[i] = 0x0C;
            }else if(i>0&&i<5) {
                nums[i] = phoneCode[i-1];
            }else if(i>=5&&i<nums.length-1) {
                nums[i] = newnum[i-5];
            }else if(i==nums.length-1) {
                nums[i] = 0x00;
            }
        }
        byte[] sendData = ToolUtil.getWriteData(nums);
        L.e("writeData:"+AesUtil.parseByte2HexStr(sendData));
        return sendData;
    }
    /**
     * Sends one 4096-byte chunk of the firmware per call. numMc is the 0-based chunk index, and
     * the caller steps it from 0 to the chunk count minus 1.
     */
    @Override
    public boolean upDateOta(byte[] fw_data,int numMc) {
        // The chunk count is the length divided by 4096, rounded up: 10000 bytes give 2 full
        // chunks plus one of 1808, so 3.
        int packageMc = fw_data.length/4096;//设备分包数
        if (fw_data.length%4096 != 0){
            packageMc++;
        }
        L.e("正在发送第"+numMc+" 包数据");
        if(!upDateOta(numMc,packageMc,fw_data)){
            return false;
        }
        return true;
    }
    /**
     * The chunk copy runs before the try block, so an index past the data throws to the caller
     * instead of returning false.
     */
    public boolean upDateOta(int i,int count,byte[] fw_data) {
        byte[] mData;
        // Only the last chunk can be short, and only when the length is not a multiple of 4096.
        // With an exact multiple, the last chunk takes the else branch as a full 4096 bytes.
        if (i == count - 1 && fw_data.length%4096!=0){
            mData=new byte[fw_data.length%4096];
            for (int k = 0; k <fw_data.length%4096; k++) {
                // Chunk i starts at offset i * 4096, so chunk 2 of the 10000-byte example copies
                // bytes 8192 to 9999.
                mData[k]=fw_data[i*4096+k];
            }
            L.e("最后一帧数据：", mData.length+"===", AesUtil.parseByte2HexnStr(mData,mData.length));
        }else {
            mData=new byte[4096];
            for (int k = 0; k <4096; k++) {
                mData[k]=fw_data[i*4096+k];
            }
        }

        try {
            L.e("total:"+count+",num:"+i);
            // The packet number on the wire is 1-based, so chunk 0 goes out as packet 1 of count.
            byte[] ret = getOtaInfo(count,i+1,mData);
            L.e(":"+count+",num:"+i);

            String upInfo=AesUtil.parseByte2HexnStr(ret,ret.length);
            L.e("升级包:", "  "+upInfo);

            if(i==count-1){
                L.e("升级包最后一帧:", "  "+upInfo);
            }
            Message msg;
            if (ret != null) {
                msg = dataHandler.obtainMessage(1);
                msg.obj = ret;
                msg.sendToTarget();
            }

            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }

    }
    /**
     * The packet layout is 0xf0, 2-byte total, 2-byte packet number, the chunk and 16 bytes of MD5
     * over the chunk. That makes 21 fixed bytes, so a full chunk gives 4117.
     */
    private byte[] getOtaInfo(int total,int no,byte[] data) {//升级包分包数据
        byte[] nums = new byte[data.length+21];
        byte[] packageTotal = ToolUtil.intToByteArray16(total);
        byte[] packageNum = ToolUtil.intToByteArray16(no);
        // The MD5 helper's hex string is turned back into raw bytes for the trailing checksum.
        byte[] md5Data = AesUtil.parseHexStr2Byte(Md5Util.getMD5String(data));//MD5校验
        for(int i = 0; i < nums.length; i++){
            if(i==0) {
                nums[i] = (byte)0xf0;//cid
            }else if(i>0&&i<3) {
                nums[i] = packageTotal[i-1];
            }else if(i>=3&&i<5) {
                nums[i] = packageNum[i-3];
            }else if(i>=5&&i<5+data.length) {
                nums[i] = data[i-5];
            }else if(i>=5+data.length&&i<nums.length) {
                nums[i] = md5Data[i-(5+data.length)];
            }
        }
        return ToolUtil.getWriteData(nums);
    }

    /**
     * Posts a heartbeat frame; the result is false only if building throws.
     */
    @Override
    public boolean sentHeart() {
        Message msg;
        try {
            byte[] heartDa = getNewHeartData();
            if (heartDa != null) {
                msg = dataHandler.obtainMessage(1);
                msg.obj = heartDa;
                msg.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }
    /**
     * The heartbeat payload is the three bytes 0x02, 0xff, 0xff.
     */
    private byte[] getNewHeartData() {
        byte[] nums = new byte[3];
        for (int i = 0; i < nums.length; i++) {
            if(i==0) {
                nums[i] = 0x02;
            }else if(i==1) {
                nums[i] = (byte)0xff;
            }else {
                nums[i] = (byte)0xff;
            }
        }
        return ToolUtil.getWriteData(nums);
    }
    //摄像头参数
    @Override
    public boolean sendListCameraInformation(CamerasInfo[] camerasAry){
        // Each camera packs into 4 bytes: type, 2-byte distance and limit. Three cameras give 12
        // bytes plus the leading 0x01, so 13 before wrapping; an empty array sends only 0x01.
        byte[] camerasChange=new byte[camerasAry.length*4];//摄像头类别(1)，距离(2)，限速值(1)
        // This loop runs outside the try block, so a null array element throws to the caller
        // rather than returning false.
        for (int i = 0; i < camerasAry.length; i++) {
            int cameraType = camerasAry[i].getCameraType();
            int limitValue = camerasAry[i].getCameraSpeed();
            byte[] data = getCameraData(cameraType,camerasAry[i].getCameraDistance(),limitValue);
            for (int j = 0; j < 4; j++) {
                camerasChange[i*4+j]=data[j];
            }
        }

        try {
            byte[] ret = getNewCameraInfo(camerasChange);
            Message msg;
            if (ret != null) {
                L.e(VERSION+"发送多摄像头信息="+AesUtil.parseByte2HexStr(ret));
                msg = dataHandler.obtainMessage(1);
                msg.obj = ret;
                msg.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }
    private byte[] getCameraData(int type, int distance, int limitedValue) {
        byte[] nums = new byte[4];

        // Type and limit keep only their low 8 bits, so a limit of 300 is sent as 44.
        byte typeB = (byte)type;
        byte[] distanceB = ToolUtil.intToByteArray16(distance);
        byte limitedValueB = (byte)limitedValue;
        for (int i = 0; i < nums.length; i++) {
            if(i==0) {
                nums[i] = typeB;
            }else if(i<3) {
                nums[i] = distanceB[i-1];
            }else {
                nums[3] = limitedValueB;
            }
        }
        return nums;
    }
    /**
     * Prepends command byte 0x01 to the packed camera records and wraps them.
     */
    private byte[] getNewCameraInfo(byte[] camersList) {
        byte[] nums = new byte[1+camersList.length];
        for(int i = 0; i < nums.length; i++){
            if(i==0) {
                nums[i] = 0x01;
            }else {
                nums[i] = camersList[i-1];
            }
        }
        return ToolUtil.getWriteData(nums);
    }
    //单摄像头
    @Override
    public boolean sendOneCameraInformation(int distanceInt,int type,int limitedValue){
        // Single-camera frames use the older format built by getOldCameraInfo; this returns false
        // only if building throws.
        try {
            byte[] ret = getOldCameraInfo(type,distanceInt,limitedValue);
            Message msg;
            if (ret != null) {
                L.e(VERSION+"发送单个摄像头信息="+AesUtil.parseByte2HexStr(ret));
                msg = dataHandler.obtainMessage(1);
                msg.obj = ret;
                msg.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }
    /**
     * The layout is a 4-byte length field holding 9, command 0x01, type, 2-byte distance and
     * limit. The length counts the whole 9-byte array, including the length field itself.
     */
    private byte[] getOldCameraInfo(int type,int distanceInt,int limitedValue) {
        byte[] nums = new byte[9];
        byte[] lengE = ToolUtil.intToByteArray32(9);
        byte cmd = 0x01;
        byte typeB = (byte)type;
        byte[] distanceB = ToolUtil.intToByteArray16(distanceInt);
        byte limitedValueB = (byte)limitedValue;
        for(int i = 0; i < nums.length; i++){
            if(i<4) {
                nums[i] = lengE[i];
            }else if(i==4) {
                nums[i] = cmd;
            }else if(i==5) {
                nums[i] = typeB;
            }else if(i>=6&&i<8) {
                nums[i] = distanceB[i-6];
            }else if(i==8) {
                nums[i] = limitedValueB;
            }
        }
        // Wrapped with getOldWriteData instead of getWriteData, matching the older frame format.
        return ToolUtil.getOldWriteData(nums);
    }
    /**
     * Returns false only when getNewImgByte returns null. There is no try block, so any exception
     * while building propagates.
     */
    @Override
    public boolean sendImg(Bitmap bitMapImg){//发送图片
        Message msg;
        byte[] ret;
        if ((ret = getNewImgByte(bitMapImg)) != null) {
            L.e(VERSION+"发送图片="+AesUtil.parseByte2HexStr(ret));
            msg = dataHandler.obtainMessage(1);
            msg.obj = ret;
            msg.sendToTarget();
            return true;
        }
        return false;
    }
    @Override
    public boolean clearImg(){
        // This single 0x00 becomes the last byte of the cancel frame.
        byte[] imgCancleData = new byte[]{(byte)0x00};
        byte[] ret;
        if ((ret = getNewCancelImg(imgCancleData)) != null) {
            L.e(VERSION+"发送取消图片="+AesUtil.parseByte2HexStr(ret));
            Message msg = dataHandler.obtainMessage(1);
            msg.obj = ret;
            msg.sendToTarget();
            return true;
        }
        return false;
    }

    /**
     * Rescales with mode 0, then centers the image on a 320 by 160 area. A 200 by 100 bitmap gets
     * x = 60 and y = 30; a side larger than the area gets 0.
     */
    private byte[] getNewImgByte(Bitmap img){
        Bitmap bitmapImg = ToolUtil.getNewBitmap(img,0);
        int maxWidth = 320;
        int maxHeigth = 160;
        int imgWidth = maxWidth-bitmapImg.getWidth();
        int imgHeigth = maxHeigth-bitmapImg.getHeight();
        int x , y;
        if(imgWidth<=0) {
            x = 0;
        }else {
            x = imgWidth/2;
        }
        if(imgHeigth<=0) {
            y = 0;
        }else {
            y = imgHeigth/2;
        }

        // The layout is 0x08, 2-byte x, 2-byte y, then the bitmap's bytes with no length field.
        byte[] newnum = ToolUtil.Bitmap2Bytes(bitmapImg);
        byte[] nums = new byte[5+newnum.length];
        byte[] xB = ToolUtil.intToByteArray16(x);
        byte[] yB = ToolUtil.intToByteArray16(y);
        for(int i = 0; i < nums.length; i++){
            if(i==0) {
                nums[i] = 0x08;
            }else if(i>0&&i<3){
                nums[i] = xB[i-1];
            }else if(i>=3&&i<5){
                nums[i] = yB[i-3];
            }else {
                nums[i] = newnum[i-5];
            }
        }
        return ToolUtil.getWriteData(nums);
    }
    /**
     * The frame is 0x09, two 2-byte zero coordinates and imgCancleData[0]. Only the first byte of
     * the argument is used, so it must hold at least one.
     */
    private byte[] getNewCancelImg(byte[] imgCancleData){
        byte[] nums = new byte[6];
        byte[] xB = ToolUtil.intToByteArray16(0x00);
        byte[] yB = ToolUtil.intToByteArray16(0x00);
        for(int i = 0; i < nums.length; i++){
            if(i==0) {
                nums[i] = 0x09;
            }else if(i>0&&i<3){
                nums[i] = xB[i-1];
            }else if(i>=3&&i<5){
                nums[i] = yB[i-3];
            }else {
                nums[i] = imgCancleData[i-5];
            }
        }
        return ToolUtil.getWriteData(nums);
    }

    /**
     * Catches only UnsupportedEncodingException, so a null road or image name makes getBytes throw
     * out of this method.
     */
    @Override
    public boolean sendNavigationInformationWithDirection(int directionInt,int distanceInt,String roadStr,String imgName,
                                                          int sumtime,int stillDistance,int int_limit){
        Message msg = null;
        byte[] ret;
        try {
            if ((ret = getNewValueUTF8(directionInt,distanceInt,roadStr,imgName,sumtime,stillDistance,int_limit)) != null) {
                L.e("发送导航信息给HUD="+AesUtil.parseByte2HexStr(ret));
                msg = dataHandler.obtainMessage(1);
                msg.obj = ret;
                msg.sendToTarget();
            }
            return true;
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
    }

    /**
     * Layout: 0x00, direction (low 8 bits), distance in 4 bytes, 1-byte image-name length, name,
     * 1-byte road length, road, hours (2), minutes (1), seconds (1), stillDistance (4), limit (2).
     * The fixed part is 18 bytes, so name "ab" and road "xyz" give 23.
     */
    private byte[] getNewValueUTF8(int directionInt ,int distanceInt, String roadStr, String imgName,int sumtime, int stillDistance, int int_limit) throws UnsupportedEncodingException {
        byte cmd = 0x00;
        byte[] distanceB = ToolUtil.intToByteArray32(distanceInt);
        byte[] newnum = imgName.getBytes("UTF-8");
        byte[] roadB = roadStr.getBytes("UTF-8");
        byte[] nums = new byte[7+newnum.length+1+roadB.length+2+1+1+4+2];
        // sumtime is total seconds: 3725 gives 1 h, 2 min, 5 s.
        int hourInfo = sumtime/3600;
        int minutesInfo = sumtime/60-hourInfo*60;
        int secondsInfo = sumtime%60;
        byte[] hourB = ToolUtil.intToByteArray16(hourInfo);
        byte minutesB = (byte) minutesInfo;
        byte secondsB = (byte) secondsInfo;//计算时分秒
        // Both lengths are kept in one byte, so a 260-byte road name records 4 while all 260 bytes
        // are still copied.
        byte imgNameLeng = (byte)(newnum.length&0xff);
        byte roadNameLength = (byte)(roadB.length&0xff);
        byte[] stillDistanceB = ToolUtil.intToByteArray32(stillDistance);
        //限速值
        byte[] limitSpeedB = ToolUtil.intToByteArray16(int_limit);
        for(int i = 0; i < nums.length; i++){
            if(i==0) {
                nums[i] = cmd;
            }else if(i==1){
                // Only the low 8 bits of the direction are kept.
                nums[i] = (byte)(directionInt&0xff);
            }else if(i>=2&&i<6){
                nums[i] = distanceB[i-2];
            }else if(i==6){
                nums[i] = imgNameLeng;
            }else if(i>=7&&i<7+newnum.length){
                nums[i] = newnum[i-7];
            }else if(i==7+newnum.length){
                nums[i] = roadNameLength;
            }else if(i>=7+newnum.length+1&&i<7+newnum.length+1+roadB.length) {
                nums[i] = roadB[i-(7+newnum.length+1)];
            }else if(i>=7+newnum.length+1+roadB.length&&i<7+newnum.length+3+roadB.length) {
                nums[i] = hourB[i-(7+newnum.length+1+roadB.length)];
            }else if(i==7+newnum.length+3+roadB.length) {
                nums[i] = minutesB;
            }else if(i==7+newnum.length+4+roadB.length) {
                nums[i] = secondsB;
            }else if(i>=7+newnum.length+5+roadB.length&&i<7+newnum.length+9+roadB.length) {
                nums[i] = stillDistanceB[i-(7+newnum.length+5+roadB.length)];
            }else if(i>=7+newnum.length+9+roadB.length&&i<7+newnum.length+11+roadB.length) {
                nums[i] = limitSpeedB[i-(7+newnum.length+9+roadB.length)];
            }
        }
        return ToolUtil.getWriteData(nums);
    }

    /**
     * Posts the brightness query built by getLightLevelData; returns false if that is null or
     * encoding fails.
     */
    @Override
    public boolean getLightLevel() {
        Message msg;
        try {
            byte[] data = getLightLevelData();
            if (data == null) {
                return false;
            }
            L.e(VERSION+"发送查询HUD亮度等级="+ AesUtil.parseByte2HexStr(data));
            msg = dataHandler.obtainMessage(1);
            msg.obj = data;
            msg.sendToTarget();
            return true;
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
    }
    /**
     * Same pattern for the 0x50 speed-ratio query.
     */
    @Override
    public boolean getSpeedRate() {
        Message msg;
        try {
            byte[] data = getSpeedRateData();
            if (data == null) {
                return false;
            }
            L.e(VERSION+"发送查询速度调整比例="+ AesUtil.parseByte2HexStr(data));
            msg = dataHandler.obtainMessage(1);
            msg.obj = data;
            msg.sendToTarget();
            return true;
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
    }
    /**
     * Posts the speed adjustment frame built by getSetSpeedADJ.
     */
    @Override
    public boolean setSpeedAdj(int adj) {
        Message msg;
        try {
            byte[] data = getSetSpeedADJ(adj);
            if (data == null) {
                return false;
            }
            L.e(VERSION+"发送调整速度比例="+ AesUtil.parseByte2HexStr(data));
            msg = dataHandler.obtainMessage(1);
            msg.obj = data;
            msg.sendToTarget();
            return true;
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
    }


    /**
     * Wheel selection follows the mapping in getTPMSInfoData.
     */
    @Override
    public boolean getTPMSInfo(int  which) {
        Message msg;
        try {
            byte[] data = getTPMSInfoData(which);
            if (data == null) {
                return false;
            }
            L.e(VERSION+"发送查询胎压信息="+ AesUtil.parseByte2HexStr(data));
            msg = dataHandler.obtainMessage(1);
            msg.obj = data;
            msg.sendToTarget();
            return true;
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
    }

    /**
     * Unlike the sibling wrappers, this catches every Exception and prints the stack trace rather
     * than logging through L.
     */
    @Override
    public boolean getOBDInfo(String info,int number) {
        Message msg;
        try {
            byte[] data = getOBDInfoData(info, number);
            if (data == null) {
                return false;
            }
            L.e(VERSION+"发送查询OBD信息="+ AesUtil.parseByte2HexStr(data));
            msg = dataHandler.obtainMessage(1);
            msg.obj = data;
            msg.sendToTarget();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts the 0xEE free-form frame built by getUSR_DATA.
     */
    @Override
    public boolean sendDiyData(String info) {
        Message msg;
        try {
            byte[] data = getUSR_DATA(info);
            if (data == null) {
                return false;
            }
            L.e(VERSION+"发送自定义信息="+ AesUtil.parseByte2HexStr(data));
            msg = dataHandler.obtainMessage(1);
            msg.obj = data;
            msg.sendToTarget();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 字节拼接
     */
    private byte[] buildCmdData(List<Entity> entities){
        // The first entity, the command byte, goes in without any length prefix. Each later entity
        // adds its prefix, if one was set, and then its value bytes. clearText, for example, gives
        // 0x47 followed by the two bytes of its zero argument.
        byte[] cmdData = null;
        for(int i = 0; i < entities.size(); i++){

            if(i==0){
                cmdData = entities.get(i).getArgsBytes();
                continue;
            }
            // A null prefix adds nothing before the value.
            if(entities.get(i).getAttachLentBytes()!=null){
                cmdData = byteMerger(cmdData,entities.get(i).getAttachLentBytes());
            }
            cmdData = byteMerger(cmdData,entities.get(i).getArgsBytes());
        }
        return cmdData;
    }

    /**
     * Entity对象转化为字节流
     * 类型：1 整数(按长度1/2/4字节)，7 CID，3 时，4 分，5 秒，2 字符串，6 缩放后的图片，8 原图
     */
    private void setByteDataToEnity(List<Entity> entities, int cmd_car_type){
        // cmd_car_type is used only for type 6 images, where it is passed to
        // ToolUtil.getNewBitmap.
        try {
            for(Entity entity:entities){
                byte[] argsByte = null;
                // An integer whose length is not 1, 2 or 4 produces no bytes, and so does an
                // entity whose type matches no branch.
                if(entity.argsType==1){
                    if(entity.argsLength==1){
                        argsByte = new byte[]{(byte)((int)entity.args)};
                    }else if(entity.argsLength==2){
                        argsByte = ToolUtil.intToByteArray16((int)entity.args);
                    }else if(entity.argsLength==4){
                        argsByte = ToolUtil.intToByteArray32((int)entity.args);
                    }
                }else if(entity.argsType==7) {
                    argsByte = new  byte[]{(byte)((int)entity.args)};
                }else if(entity.argsType==3) {
                    // Types 3, 4 and 5 all take total seconds: 3 writes the hours as 2 bytes, 4
                    // the leftover minutes and 5 the leftover seconds.
                    argsByte = ToolUtil.intToByteArray16((int)entity.args/3600);
                }else if(entity.argsType==4) {
                    // Minutes are the total minutes less the whole hours: 7384 s gives 123 minutes
                    // minus 120, so 3.
                    int hourInfo = (int)entity.args/3600;
                    int minutesInfo = (int)entity.args/60-hourInfo*60;
                    argsByte = new byte[]{(byte)minutesInfo};
                }else if(entity.argsType==5) {
                    int secondsInfo = (int)entity.args%60;
                    argsByte = new byte[]{(byte)secondsInfo};
                }else if(entity.argsType==2){
                    // attachLent 1 stores the UTF-8 byte count in one byte, so 300 truncates to
                    // 44. attachLent 4 stores it in 4 bytes, and any other value sets no prefix.
                    argsByte = ((String)entity.args).getBytes("UTF-8");
                    if(entity.getAttachLent()==1) {
                        entity.setAttachLentBytes(new byte[] {(byte)(argsByte.length&0xff)});
                    }else if(entity.getAttachLent()==4){
                        entity.setAttachLentBytes(ToolUtil.intToByteArray32(argsByte.length));
                    }

                }else if(entity.argsType == 6){
                    Bitmap bitmap = (Bitmap) entity.args;
                    // Type 6 is rescaled before conversion, and its prefix is 2 or 4 bytes
                    // depending on attachLent.
                    bitmap = ToolUtil.getNewBitmap(bitmap,cmd_car_type);
                    argsByte = ToolUtil.Bitmap2Bytes(bitmap);
                    if(entity.getAttachLent()==2) {
                        entity.setAttachLentBytes(ToolUtil.intToByteArray16(argsByte.length));
                    }else if(entity.getAttachLent()==4){
                        entity.setAttachLentBytes(ToolUtil.intToByteArray32(argsByte.length));
                    }
                }else if(entity.argsType == 8){
                    // Type 8 converts the bitmap as given, without rescaling.
                    Bitmap bitmap = (Bitmap) entity.args;
                    argsByte = ToolUtil.Bitmap2Bytes(bitmap);
                    if(entity.getAttachLent()==2) {
                        entity.setAttachLentBytes(ToolUtil.intToByteArray16(argsByte.length));
                    }else if(entity.getAttachLent()==4){
                        L.e("位图大小="+argsByte.length);
                        entity.setAttachLentBytes(ToolUtil.intToByteArray32(argsByte.length));
                    }
                }

                // Only a produced value replaces the entity's stored bytes.
                if(argsByte!=null) {
                    entity.setArgsBytes(argsByte);
                }
            }
        }catch (Throwable e){
            // Any Throwable, including UnsupportedEncodingException from getBytes, is rethrown
            // unchanged without this method declaring it.
            throw sneakyThrow(e);
        }
    }
    /**
     * 合并两个byte数组
     *
     * @param data1 数组一
     * @param data2 数组二
     */
    public byte[] byteMerger(byte[] data1, byte[] data2) {
        // Returns a new array of both lengths combined, with data1 first. A null argument throws
        // NullPointerException.
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    //不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // sees that path end.
        throw (T) thrown;
    }

}
