package com.ixvivik.qihua.tools;

import java.util.Random;

public class StringTools {
	public static String getRandomString(int length){
		char[] chars=new char[length];
		Random random=new Random();
		for (int i = 0; i < chars.length; i++) {
			// nextInt(26) gives 0 to 25, so every char falls in 'a' through 'z'.
			chars[i]=(char)(random.nextInt(26)+'a');
		}
		return new String(chars);
	}
}
