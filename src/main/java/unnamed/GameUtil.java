package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameUtil {

	public static int nextPositiveInt() {
		return Math.abs(GameUtil.random.nextInt());
	}
	
	public static int nextBit(int i) {
		return GameUtil.random.nextInt(2);
	}

	/**
	 * Result lies in [min, max] inclusive, so max must be at least min; nextInRange(0, 100) picks
	 * from 101 values.
	 */
	public static int nextInRange(int min, int max) {
		return nextPositiveInt() % (max - min + 1) + min;
	}
	
	/**
	 * Splits at every occurrence and always returns at least one element; empty pieces are kept,
	 * so "a,,b," gives {"a", "", "b", ""}.
	 */
	public static String[] split(String source, String separator) {
		int i0 = 0;
		int i1 =0;
		Vector vector = new Vector();
		String[] entries = null;
		i0 = source.indexOf(separator);
		while (i0 < source.length() && i0 != -1) {
			vector.addElement(source.substring(i1, i0));
			i1 = i0 + separator.length();
			i0 = source.indexOf(separator, i0 + separator.length());
		}
		vector.addElement(source.substring(i1));
		
		entries = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			entries[i] = (String) vector.elementAt(i);
		}
		return entries;
	}

		
	/**
	 * Greedy wrap by character: a character starts a new line when adding it would exceed
	 * maxWidth. An empty str gives one empty line.
	 */
	public static String[] wrapText(Font font, String str, int maxWidth)
    {
		String[] array = null;
    	StringBuffer chars = new StringBuffer();
    	Vector vector = new Vector();
    	for (int i = 0; i < str.length(); i++)
    	{
    		char c = str.charAt(i);
    		if(font.stringWidth(chars.toString() + str.charAt(i)) > maxWidth) {
    			vector.addElement(chars.toString());
    			chars.delete(0, chars.toString().length());
    			chars.append(c);
    		}
    		else {
    			chars.append(c);
    		}
	    }
    	vector.addElement(chars.toString());
    	array = new String[vector.size()];
    	vector.copyInto(array);
    	return array;
    }
	
	//加载png文件
	public static Image loadImage(String s)
    {
        if (s.endsWith(".png"))
        	try {
        		return Image.createImage(s);
        	} catch (IOException e) {
        		e.printStackTrace();
        		return null;
        	}
        else
            return PngResourceLoader.loadImage(s);
    }
	
	/**
	 * The ".png" suffix is removed because the indexed loader takes the bare resource name.
	 */
	public static Image loadImageWithIndex(String s, int idx)
    {
        if (s.endsWith(".png"))
        	s = s.substring(0, s.indexOf(".png"));
        return PngResourceLoader.loadImage(s, idx);
    }
	
	//打开资源文件
	public static DataInputStream openResource(String name) {
		return new DataInputStream(GameUtil.class.getResourceAsStream(name));
	}
	
	/**
	 * Compares centre distance with half the summed size on each axis; + binds tighter than >>, so
	 * w0 + w1 >> 1 means (w0 + w1) / 2. Touching edges count as intersecting.
	 */
	public static boolean rectsIntersect(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {
		return Math.abs(x0 + (w0 >> 1) - (x1 + (w1 >> 1))) <= w0 + w1 >> 1 && Math.abs(y0 + (h0 >> 1) - (y1 + (h1 >> 1))) <= h0 + h1 >> 1;
	}
	
	/**
	 * True about once in value calls; value must not be zero.
	 */
	public static boolean rollOneIn(int value) {
    	return nextPositiveInt() % value == 0;
    }
	
	public static boolean rollRare(int i0, int i1) {
    	// True only for a draw of 0 out of 0..100, about 1 chance in 101.
    	return nextInRange(0, 100) < 1;
    }
	
	/**
	 * Bitwise floor square root for x >= 0, starting at 2^62, the largest power of four in a long;
	 * integerSqrt(10) is 3.
	 */
	public static final long integerSqrt(long x) {
	    long root = 0L;
	    for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
	        if (x >= root + bit) {
	            x -= root + bit;
	            root = (root >> 1) + bit;
	        } else {
	            root >>= 1;
	        }
	    }
	    return root;
	}
	
	public static Random random = new Random();
}
