/*
 * Reads the HTML resource version number from the bundled assets, from the app's private files, or
 * from a given directory, each returning 0 when the file is absent or unreadable, and offers two
 * small numeric string helpers.
 */
package com.smart.gome.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class AppUtil {

	/**
	 * 获取assets中的html资源版本号
	 * @param context
	 * @return
	 */
	public static int getHtmlVersionFromAssets(Context context) {
		InputStreamReader inputReader = null ;
		BufferedReader bufReader = null ;
		try {
			inputReader = new InputStreamReader(context.getResources().getAssets().open("h5/htmlversion.txt"));
			bufReader = new BufferedReader(inputReader);
			// Expects a first line such as key=12 and parses the part after the first '='; a
			// missing or empty file, a line without '=', or a non-numeric value all end in the
			// catch and give 0.
			return Integer.parseInt(bufReader.readLine().split("=")[1]);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(inputReader != null) {
				try {
					inputReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * 获取下载的html资源版本号
	 * @param context
	 * @return
	 */
	public static int getHtmlVersionFromDir(Context context) {
		FileInputStream fin = null;
		try {
			// Reads the whole private file into one buffer sized by available(), then parses the
			// text after the first '=' with trim, so a trailing newline is tolerated.
			fin = context.openFileInput("htmlversion.txt");
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			return Integer.parseInt(res.split("=")[1].trim());
		} catch (FileNotFoundException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

    /**
     *获取目录中的版本号
     * @param context
     * @param dirPath
     * @return
     */
    public static int getHtmlVersionFromDir(Context context, String dirPath) {
        FileInputStream fin = null;
        int localVersion = 0;
        try {
            // Unlike the other readers, this one requires the first line to start with exactly
            // htmlVersion=; e.g. "htmlVersion=25" gives 25, while any other first line leaves 0.
            String brainPath = dirPath + File.separator + "htmlversion.txt";
            File versionFile = new File(brainPath);
            if (!versionFile.exists()){
                return localVersion;
            }
            fin = new FileInputStream(new File(brainPath));
            BufferedReader br = new BufferedReader(new InputStreamReader(fin));
            String versionLine = br.readLine();
            if (!TextUtils.isEmpty(versionLine) && versionLine.startsWith("htmlVersion=")) {
                localVersion = Integer.parseInt(versionLine.substring("htmlVersion=".length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        return localVersion;
    }

	/**
	 * 该方法主要判断版本是不是只包含数字
	 *
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Matches one or more digits and nothing else, so "012" is true while "" and "-1" are
		// false; a null str throws.
		Pattern pattern = Pattern.compile("^[0-9]\\d*$");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}


	/**
	 * 解析int类型
	 */
	public static int parseInt(String str){
		// Returns 0 for null, empty, non-numeric or out-of-range input, so a real 0 cannot be told
		// apart from a failure.
		int ret = 0;
		try{
			ret = Integer.parseInt(str);
		}catch (Exception e){
			ret = 0;
		}
		return ret;
	}

}
