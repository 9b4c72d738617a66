package com.dradatro.framework.sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dradatro.framework.util.DateUtils;
import com.dradatro.framework.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SignUtil {
	
	public static String SCREEN_SHOTS_LOCATION = "sign";
	
	/**
	 * Returns false instead of throwing on any failure; a null filePath falls back to
	 * SCREEN_SHOTS_LOCATION.
	 */
	public static boolean saveSign(Bitmap bitmap,String signName,String filePath){
		boolean saved = false;
		FileOutputStream fos = null;
		try {
			if(filePath==null){
				filePath = SCREEN_SHOTS_LOCATION;
			}
			File file = FileUtils.createFileByState(filePath,signName);
			
			fos = new FileOutputStream(file);
			// 把位图输出到指定的文件中
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			// The stream is closed only on success; if compress throws, it is left open.
			fos.close();
			
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}
	
	public static Bitmap getSign(String signPath){
		if(isExistSign(signPath)){
			// The decoded bitmap is copied as mutable ARGB_8888 so the view can draw over it; a file
			// that is empty or no image decodes to null and counts as no signature.
			Bitmap sign = BitmapFactory.decodeFile(signPath);
			return sign == null ? null : sign.copy(Bitmap.Config.ARGB_8888, true);
		}
		return null;
	}
	
	/**
	 * Only checks that the path exists, not that it is a readable image.
	 */
	public static boolean isExistSign(String signPath){
		File file = new File(signPath);
		if(!file.exists()){
			return false;
		}
		else{
			return true;
		}
	}
	
	/**
     * 给 图片添加文字
     * @param src      原图
     * @param str      文字
     * @return
     */
    public static Bitmap makeWaterBitmap(Bitmap src,String str)
    {
        Bitmap  result = null;
        // 获取原始图片的宽与高
        int w = src.getWidth();
        int h = src.getHeight();
        Canvas canvas = null;
        Paint p = null;
        //文字
        String label = str + " " +DateUtils.getCurrentDateTimeStr();
        // 创建新的图片
        result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // 将该图片作为画布
        canvas = new Canvas(result);

        //加入文字
        if  ( label!= null )
        {
            String  familyName = "宋体" ;
            Typeface font = Typeface.create(familyName,Typeface.BOLD);
           
            p = new Paint();
            p.setColor(Color.BLUE);
           
            p.setTypeface(font);
           
            p.setTextSize(18) ;
            // 在画布 0，0坐标上开始绘制原始图片
            canvas.drawBitmap(src, 0, 0, p);
            // The text baseline is at y=20, so with 18px text the label sits in the top 20 pixels.
            canvas.drawText(label,0,20,p);
        }
        // 保存
        canvas.save( Canvas.ALL_SAVE_FLAG );
        // 存储
        canvas.restore();
        return result;
    }
}
