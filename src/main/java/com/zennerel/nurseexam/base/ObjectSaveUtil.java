/*
 * Saves and loads Java-serialized objects as files in the app's private storage, one file per key.
 * Neither method throws: saving prints the stack trace, and loading returns null.
 */
package com.zennerel.nurseexam.base;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象存取：把可序列化对象以key为文件名存到应用私有目录
 */
public class ObjectSaveUtil {

	/**
	 * 保存对象，覆盖该key原有的对象
	 */
	public static void saveObject(Context context, Object obj, String key) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，没有保存过则返回null
	 */
	public static Object readObject(Context context, String key) {
		try {
			// Any failure ends in the catch and returns null, whether the file is missing or its
			// bytes no longer match the class.
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			return null;
		}
	}
}
