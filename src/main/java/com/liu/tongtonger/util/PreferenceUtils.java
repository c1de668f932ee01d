/*
 * Stores small app settings in SharedPreferences. The first-run check writes into a file named
 * FIRST, while the login, checkbox and key-value helpers all read and write one private file named
 * tongtong. Each save commits synchronously, and each getter falls back to a fixed default when
 * its key is absent.
 */
package com.liu.tongtonger.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class PreferenceUtils {
	/**
	 * Together with the package name and SHARE_PREFERENCES, builds the folder where this app's
	 * SharedPreferences files are kept.
	 */
	public static final String DATA_URL = "/data/data/";//私有目录，其他程序无法访问
    public static final String SHARE_PREFERENCES = "/shared_prefs";
    
    /**
     * fileName must carry any .xml suffix itself, since SharedPreferences saves each store as
     * name.xml and nothing is appended here.
     */
    public static File getFileName(Context context, String fileName) {
		File sp = new File(DATA_URL + context.getPackageName() + SHARE_PREFERENCES, fileName);
		return sp;
	}
    
	/**
	 * 判断是否第一次使用这个apk
	 * @param context
	 * @param fileName	SharedPreferences文件名
	 * @return
	 */
	public static boolean isFirstPlay(Context context, String fileName){
		boolean first = false;
		File sp = getFileName(context, fileName);
		// First use means the given file is absent. If fileName is "FIRST.xml", the commit below
		// creates that file and later calls return false; for any other name the check keeps
		// returning true.
		if (!sp.exists()) {
			SharedPreferences spInfo = context.getSharedPreferences(
					"FIRST", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spInfo.edit();
			editor.putBoolean("FIRST_USE", true);
			editor.commit();
			first = true;
		}
		return first;
	}
	
	/**
	 * 判断是否第一次登录这个apk
	 * @param context
	 * @param isFirttime
	 */
	public static void saveFirst(Context context, boolean isFirttime){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharePre.edit();
	    editor.putBoolean("isfirst", isFirttime);
	    editor.commit();
	}
	
	public static boolean getFirst(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
	    // False until saveFirst has stored a value.
	    boolean isFirst = sharePre.getBoolean("isfirst",false);//第一调用时，返回默认值false
	    return isFirst;
	}
	
	/**
	 * 保存登录的用户信息
	 * @param context
	 * @param userinfo
	 */
	public static void saveLoginData(Context context, String userinfo){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharePre.edit();
	    editor.putString("userinfo",userinfo);
	    editor.commit();
	}
	
	public static String getLoginData(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
        // Empty string when no login data has been saved.
        String s = sharePre.getString("userinfo","");
        return s;
	}
	
	/**
	 * 保存上次登录勾选时的数据
	 * @param context
	 * @param ischecked
	 */
	public static void saveChecked(Context context, boolean ischecked){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharePre.edit();
	    editor.putBoolean("checked", ischecked);
	    editor.commit();
	}
	
	public static boolean getChecked(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
	    boolean checked = sharePre.getBoolean("checked",false);//第一调用时，返回默认值false
	    return checked;
	}
	
	/**
	 * 根据key存储数据
	 * @param context
	 * @param key
	 * @param userinfo
	 */
	public static void saveKeyValue(Context context, String key, String userinfo){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharePre.edit();
	    editor.putString(key,userinfo);
	    editor.commit();
	}
	
	public static String getKeyValue(Context context, String key){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
		// Empty string when the key is absent.
		String value = sharePre.getString(key,"");//第一调用时，返回默认值空
	    return value;
	}
	
	public static String getKeyValueJSON(Context context, String key){
		SharedPreferences sharePre = context.getSharedPreferences("tongtong", Context.MODE_PRIVATE);
		// Same store as getKeyValue, but the default is empty JSON array text, so callers can
		// parse the result as a JSON array without a check.
		String value = sharePre.getString(key,"[]");//第一调用时，返回默认值空
	    return value;
	}
}
