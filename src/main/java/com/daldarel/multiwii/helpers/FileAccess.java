package com.daldarel.multiwii.helpers;

import android.os.Environment;

import com.daldarel.multiwii.shared.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileAccess {
	String fileName;
	File root;
	FileWriter filewriter;
	BufferedWriter bufferedWriter;
	File file;
	
	/**
	 * The path is relative to external storage. Every line gets '\n' appended, the last one
	 * included. On an IOException the text read so far is returned.
	 */
	public static String ReadFile(String fileName)
	{
		 File file = new File(Environment.getExternalStorageDirectory(), fileName);
		
		//Read text from file
		StringBuilder text = new StringBuilder();

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
		    String line;

		    while ((line = br.readLine()) != null) {
		        text.append(line);
		        text.append('\n');
		    }
		}
		catch (IOException e) {
		}
		return text.toString();
	}
	
	/**
	 * Counts '\n' bytes in a path used as given, not under external storage. "a\nb\n" gives 2,
	 * "abc" gives 1, and an empty file gives 0.
	 */
	public static int countLines(String filename) throws IOException {
	    InputStream is = new BufferedInputStream(new FileInputStream(filename));
	    try {
	        byte[] c = new byte[1024];
	        int count = 0;
	        int readChars = 0;
	        boolean empty = true;
	        while ((readChars = is.read(c)) != -1) {
	            empty = false;
	            for (int i = 0; i < readChars; ++i) {
	                if (c[i] == '\n') {
	                    ++count;
	                }
	            }
	        }
	        return (count == 0 && !empty) ? 1 : count;
	    } finally {
	        is.close();
	    }
	}
	
	/**
	 * FileWriter truncates an existing file. When isSD is false, root stays null. When the file
	 * cannot be opened, bufferedWriter stays null and nothing is written.
	 */
	public FileAccess(String fileName,boolean isSD)// При создании класса указываем имя сохраняемого файла
	{
		
		if(isSD)
		{
			root = Environment
					.getExternalStorageDirectory();
			
			file = new File(root,fileName);
		}
		else
		{
			file = new File(fileName);
		}
		
		
		
		try {
					Log.d("plik",file.toString());
			 filewriter = new FileWriter(file);
			 
			 bufferedWriter = new BufferedWriter(filewriter);

			Log.d("plik", "fileAccess OK");
		} catch (IOException e) {
			Log.d("plik", "fileAccess ERR");
		}

	}
	
	
	/**
	 * Output is buffered, so the text may not reach the file until closeFile.
	 */
	public void Append(String text)// Записываем строку в файл. Файл при этом не
								// закрываем.
	{
		if (bufferedWriter == null) return;
		try {
			bufferedWriter.append(text + "\n");
			Log.d("plik", "write OK");
		} catch (IOException e) {
			Log.d("plik", "fileAccess ERR");
		}
	}
	
	public void Write(String text)// Записываем строку в файл. Файл при этом не
	// закрываем.
	{
		// Unlike Append, this writes only when root, if there is one, reports it is writable.
		if ((root == null || root.canWrite()) && bufferedWriter != null) {
				try {
					bufferedWriter.write(text + "\n");
					Log.d("plik", "write OK");
				} catch (IOException e) {
					Log.d("plik", "fileAccess ERR");
				}

		}
	}

	public void closeFile()// Закрываем файл.
	{
		try {
			// Закрываем поток
			if(bufferedWriter!=null)bufferedWriter.close();

			Log.d("plik", "close OK");
		} catch (IOException e) {
			Log.d("plik", "fileAccess ERR");
		}
	}
	
	public static boolean FileExists(String path)
	{
		File f = new File(path);
		return f.exists();
	}

 
 /**
  * Creates the logs folder if it is missing. Returns false only when that creation fails.
  */
 public static boolean isSdPresent()
 {
     String logsDir = Folders.FOLDER_ON_SDCARD;
     File folder = new File(Environment.getExternalStorageDirectory() + "/" + logsDir);

	 if (!folder.exists()) {
		 return folder.mkdir();
	 }
     return true;
 }
 
 /**
  * mkdir creates one level only, so the parent must already exist.
  */
 public static void CreateDir(String name)
 {
     File folder = new File(Environment.getExternalStorageDirectory(), name);

	 if (!folder.exists()) {
		 folder.mkdir();
	 }
 }

 
}
