/*
 * Static helpers for a board game program: blank ARGB images and scaled image loading, four-corner
 * outlines for thick lines between board locations, colour/string conversion, dice-based random
 * picks, file and stream copying, splitting text by MS932 byte width, MIME Base64, path
 * containment tests and reflective field dumping and copying. Most methods stand alone.
 * getLinePolygon builds on getLinePointList, the random helpers all draw from rollDice,
 * insertCRIntoString uses divideStringByWidth, and getImage uses createImage. Font and image
 * scaling both read CGFGameData.getBaseScale. The class holds only constants, and several I/O
 * helpers print the stack trace and return null or nothing instead of throwing.
 */
package telroro.cgf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CGFUtil {

    /**
     * Platform line separator, used for the line breaks in encodeBase64 and dumpObject output.
     */
    public final static String BR = System.getProperty("line.separator");

    /**
     * Result codes of osType.
     */
    public final static int OS_TYPE_UNKNOWN = 0;

    public final static int OS_TYPE_WINDOWS = 1;

    public final static int OS_TYPE_MACOSX = 2;

    /**
     * ARGB allows transparency, and a new BufferedImage starts with every pixel zero, that is
     * fully transparent.
     */
    public static BufferedImage createImage(CGFSize size) {
        BufferedImage boardImage = new BufferedImage(size.width, size.height,
                BufferedImage.TYPE_INT_ARGB);
        return boardImage;
    }

    /**
     * Only null and the zero-length string count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {

        if (str == null) {
            return true;
        }
        if ("".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the four corners of a band that is width pixels thick and runs from loc1 to loc2. It
     * is extended length1 pixels before the first point and length2 past the second. Corners go
     * start-left, end-left, end-right, start-right, so joining them in order gives a closed,
     * non-crossing outline.
     */
    public static List getLinePointList(CGFMain main, CGFLocation loc1,
            CGFLocation loc2, int width, int length1, int length2) {
        List result = new ArrayList();

        Point point1 = main.getGameData().getLocationPoint(loc1);
        Point point2 = main.getGameData().getLocationPoint(loc2);
        CGFSize sqSize = main.getGameData().getSquareSize();
        // Both points are moved by half the square size, so the band is laid between matching
        // offsets within each square.
        point1.x += sqSize.width / 2;
        point1.y += sqSize.height / 2;
        point2.x += sqSize.width / 2;
        point2.y += sqSize.height / 2;

        double dx2 = (point2.x - point1.x);
        double dy2 = (point2.y - point1.y);
        // (dx, dy) is the unit direction from point1 to point2. If both locations give the same
        // point the length is zero, the values become NaN, and every corner casts to (0,0).
        double dx = dx2 / Math.sqrt(dx2 * dx2 + dy2 * dy2);
        double dy = dy2 / Math.sqrt(dx2 * dx2 + dy2 * dy2);

        Point p = new Point(0, 0);
        // (dy, -dx) is perpendicular to the direction, and adding 0.501 before truncating rounds
        // positive coordinates half up. Example: points (20,20) and (60,20), width 4, length1 2,
        // length2 3 give dx=1 and dy=0, so the corners are (18,18), (63,18), (63,22) and (18,22).
        p.x = (int) (point1.x + dy * width / 2d - dx * length1 + 0.501);
        p.y = (int) (point1.y - dx * width / 2d - dy * length1 + 0.501);
        result.add(p);

        p = new Point(0, 0);
        p.x = (int) (point2.x + dy * width / 2d + dx * length2 + 0.501);
        p.y = (int) (point2.y - dx * width / 2d + dy * length2 + 0.501);
        result.add(p);

        p = new Point(0, 0);
        p.x = (int) (point2.x - dy * width / 2d + dx * length2 + 0.501);
        p.y = (int) (point2.y + dx * width / 2d + dy * length2 + 0.501);
        result.add(p);

        p = new Point(0, 0);
        p.x = (int) (point1.x - dy * width / 2d - dx * length1 + 0.501);
        p.y = (int) (point1.y + dx * width / 2d - dy * length1 + 0.501);
        result.add(p);

        return result;
    }

    /**
     * Feeds the corners of getLinePointList into a Polygon in the same order, ready for fill or
     * draw.
     */
    public static Polygon getLinePolygon(CGFMain main, CGFLocation loc1,
            CGFLocation loc2, int width, int length1, int length2) {
        Polygon pol = new Polygon();

        List list = getLinePointList(main, loc1, loc2, width, length1, length2);
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            Point p = (Point) ite.next();
            pol.addPoint(p.x, p.y);
        }

        return pol;
    }

    /**
     * Keeps the face name, replaces the style, and scales the point size by the base scale,
     * truncated. For example, 12 points at scale 1.5 becomes 18.
     */
    public static Font changeFontStyleSize(Font font, int style, int point) {
        String fontName = font.getFontName();
        return new Font(fontName, style,
                (int) (point * CGFGameData.getBaseScale()));
    }

    /**
     * Parses "r-g-b-a" with decimal parts of 0 to 255, so "255-0-0-128" is half-transparent red. A
     * null string, a missing or non-numeric part, or an out-of-range value makes the Color
     * constructor or the parsing throw, and the method then returns null. Parts after the fourth
     * are ignored.
     */
    public static Color stringToColor(String str) {
        Color color = null;
        try {
            String[] array = str.split("-");
            int r = Integer.parseInt(array[0]);
            int g = Integer.parseInt(array[1]);
            int b = Integer.parseInt(array[2]);
            int a = Integer.parseInt(array[3]);

            color = new Color(r, g, b, a);
        } catch (Exception e) {
            return null;
        }

        return color;
    }

    /**
     * Produces the format stringToColor reads, so opaque blue becomes "0-0-255-255"; null maps to
     * null.
     */
    public static String colorToString(Color color) {
        if (color == null) {
            return null;
        }
        return new StringBuilder().append(color.getRed()).append("-").append(
                color.getGreen()).append("-").append(color.getBlue()).append(
                "-").append(color.getAlpha()).toString();
    }

    /**
     * Shuffles only the first size elements in place, keeps the rest in their order after them,
     * and returns the same list object. It refills the list by taking random items from a copy
     * until the copy is empty. The list must support clear and add, and a size larger than the
     * list makes subList throw.
     */
    public static List shuffleList(List list, int size) {
        List tmpList = new ArrayList(list.subList(0, size));
        List restList = null;
        if (list.size() > size) {
            restList = new ArrayList(list.subList(size, list.size()));
        }
        list.clear();
        while (tmpList.size() > 0) {
            // rollDice counts from 1, so subtract one to get a list index.
            int rnd = rollDice(tmpList.size()) - 1;
            Object obj = tmpList.get(rnd);
            tmpList.remove(rnd);
            list.add(obj);
        }
        if (restList != null) {
            list.addAll(restList);
        }
        return list;
    }

    /**
     * The scaled value is never negative, because casting a large double clamps to
     * Integer.MAX_VALUE. The modulo therefore yields 0 to men-1, and the result is 1 to men. A men
     * of zero throws ArithmeticException.
     */
    public static int rollDice(int men) {
        // 1からmenまでの乱数
        long RND_NUMBER = (new Date()).getTime();
        int rnd = (int) (Math.random() * RND_NUMBER / 1000d);
        return rnd % men + 1;
    }

    /**
     * Removes the entry under a randomly chosen key and returns its value, or null for an empty
     * map; the pick follows the keySet iteration order.
     */
    public static Object pullRandomFromMap(Map map) {
        if (map.keySet().size() == 0) {
            return null;
        }
        int d = rollDice(map.keySet().size());
        Object key = (new ArrayList(map.keySet())).get(d - 1);
        Object value = map.get(key);
        map.remove(key);
        return value;
    }

    /**
     * Unlike pullRandomFromMap this leaves the collection unchanged; a List is indexed directly
     * and any other collection is first copied into one.
     */
    public static Object choiceRandomFromCollection(Collection col) {
        if (col == null) {
            return null;
        }
        if (col.size() == 0) {
            return null;
        }

        List list = null;
        if (col instanceof List) {
            list = (List)col;
        } else {
            list = new ArrayList(col);
        }

        int d = rollDice(list.size());
        Object result = list.get(d - 1);
        return result;
    }

    /**
     * Deep-copies by writing the object to bytes and reading it back with Java serialization.
     * Every object reached must be Serializable, otherwise the exception is printed and null is
     * returned.
     */
    public static Object deepCopy(Object obj) {
        Object result = null;

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            new ObjectOutputStream(bout).writeObject(obj);
            result = new ObjectInputStream(new ByteArrayInputStream(bout
                    .toByteArray())).readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the whole file through file channels, overwriting dest, and then gives dest the
     * source's modification time once both streams are closed.
     */
    public static void fileCopy(File src, File dest) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dest);
            FileChannel srcChannel = inStream.getChannel();
            FileChannel destChannel = outStream.getChannel();
            srcChannel.transferTo(0, srcChannel.size(), destChannel); // コピー
            srcChannel.close();
            destChannel.close();
        } finally {
            // A failure closing the input is ignored, but a failure closing the output propagates
            // to the caller.
            try {inStream.close();} catch (IOException e) {}
            if (outStream != null) {
                outStream.close();
            }
        }
        dest.setLastModified(src.lastModified());
    }

    /**
     * Stops once at least size bytes are copied or the stream ends. Each read fills up to the
     * whole buffer, so more than size bytes can be written: size 10 on a 500-byte stream copies
     * all 500. Neither stream is closed here.
     */
    public static void streamCopy(InputStream inStream, OutputStream outStream,
            int size) throws IOException {
        byte[] buffer = new byte[1024 * 100]; // 100KB ずつ取り扱う
        int readed = 0;
        while (readed < size) {
            int s = inStream.read(buffer);
            if (s < 0) {
                break;
            }
            outStream.write(buffer, 0, s);
            readed += s;
        }
    }

    /**
     * Re-expresses inRectangle relative to outRectangle's origin and keeps its size. For example,
     * outer (100,50) and inner (130,70,20,10) give (30,20,20,10).
     */
    public static Rectangle getInnerRectangle(Rectangle outRectangle,
            Rectangle inRectangle) {
        Rectangle result = new Rectangle();
        result.x = inRectangle.x - outRectangle.x;
        result.y = inRectangle.y - outRectangle.y;
        result.width = inRectangle.width;
        result.height = inRectangle.height;
        return result;
    }

    /**
     * Splits str into pieces by MS932 byte count. While the rest is longer than width bytes, the
     * piece is cut at the first prefix that ends in a newline or reaches width bytes. With width
     * 5, "abcdefg" gives "abcde" and "fg", and a final two-byte character can make a piece width+1
     * bytes long. A null string gives an empty list.
     */
    public static List divideStringByWidth(String str, int width) {
        List list = new ArrayList();
        byte[] msgBytes = null;

        try {
            while (str != null) {
                // SJISにして、バイト数を求める
                msgBytes = str.getBytes("MS932");
                // byte数が、widthより小さければセット
                if (msgBytes.length > width) {
                    String subMsg1 = str;
                    String subMsg2 = null;
                    for (int i = 1; i < str.length(); i++) {
                        String subMsg = str.substring(0, i);
                        msgBytes = subMsg.getBytes("MS932");
                        char c = subMsg.charAt(subMsg.length() - 1);
                        if (c == '\n' || c == '\r' || msgBytes.length >= width) {
                            subMsg1 = subMsg;
                            subMsg2 = str.substring(i);
                            break;
                        }
                    }
                    list.add(subMsg1);
                    str = subMsg2;

                } else {
                    list.add(str);
                    str = null;
                }
            }
        } catch (UnsupportedEncodingException e) {
        }

        return list;
    }

    /**
     * Any pieces after the second are dropped, so the result can be shorter than the input.
     */
    public static String insertCRIntoString(String str, int width) {
        String cr = System.getProperty("line.separator");
        List strList = divideStringByWidth(str, width);
        StringBuffer strbuf = new StringBuffer(width * 10);
        // とりあえず改行は2行まで
        if (strList.size() > 0) {
            strbuf.append((String) strList.get(0));
        }
        if (strList.size() > 1) {
            strbuf.append(cr);
            strbuf.append((String) strList.get(1));
        }
        return strbuf.toString();
    }

    /**
     * Matches substrings of the os.name property; every other system reports OS_TYPE_UNKNOWN.
     */
    public static int osType() {
        String osName = System.getProperty("os.name");
        if (osName.indexOf("Windows") >= 0) {
            return OS_TYPE_WINDOWS;
        } else if (osName.indexOf("Mac OS X") >= 0) {
            return OS_TYPE_MACOSX;
        } else {
            return OS_TYPE_UNKNOWN;
        }
    }

    /**
     * Returns a translated copy and leaves the given polygon untouched.
     */
    public static Polygon movePolygon(Polygon polygon, int x, int y) {
        Polygon result = new Polygon();
        for (int i = 0; i < polygon.npoints; i++) {
            result.addPoint(polygon.xpoints[i] + x, polygon.ypoints[i] + y);
        }
        return result;
    }

    /**
     * Clamps the end to the string length and returns "" when the start is at or past the end, so
     * ("abc",1,10) gives "bc" and ("abc",5,9) gives "". A negative start or an end before the
     * start still throws.
     */
    public static String substring(String str, int startix, int endix) {
        int length = str.length();
        if (startix >= length) {
            return "";
        }
        if (endix > length) {
            endix = length;
        }
        return str.substring(startix, endix);
    }

    public static String nvl(String str, String strIfNull) {
        if (str == null) {
            return strIfNull;
        } else {
            return str;
        }
    }

    /**
     * Writes str as UTF-8, replacing any existing file; I/O errors are printed, not thrown.
     * Closing the writer also closes the stream, so the close in finally only matters when writing
     * fails.
     */
    public static void saveFile(String str, String path) {
        FileOutputStream out = null;
        try {
            File outfile = new File(path);
            out = new FileOutputStream(outfile);
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(str);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {out.close();} catch (Exception e) {}
            }
        }
    }

    /**
     * The caller keeps ownership of out, which is flushed but not closed; PrintWriter reports
     * write errors only through checkError, not by throwing.
     */
    public static void saveToStream(String docText, OutputStream out) {
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,
                    "UTF-8"));
            writer.print(docText);
            writer.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * freeMemory is measured against the heap currently allocated, not the maximum, so the ratio
     * can fall under 10% while the heap could still grow; a GC is then requested.
     */
    public static void gcCheck() {
        Runtime runtime = Runtime.getRuntime();
        double freeRate = runtime.freeMemory() / (double) runtime.maxMemory();
        if (freeRate < 0.1) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Reads the whole file into an array sized from its length, looping because a single read may
     * return fewer bytes. A missing or unreadable file prints the error and returns null. If the
     * file shrinks while being read, the unread tail stays zero.
     */
    public static byte[] readFileData(String path) {
        File file = new File(path);
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            byte[] result = new byte[(int)file.length()];
            int offset = 0;
            int readByte = -1;
            while (offset < result.length) {
                readByte = inStream.read(result, offset, result.length - offset);
                offset += readByte;
                if (readByte <= 0) {
                    break;
                }
            }
            inStream.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {inStream.close();} catch (Exception e) {}
            }
        }
        return null;
    }

    /**
     * A null path is ignored; otherwise the file is overwritten with data, and errors are printed
     * rather than thrown.
     */
    public static void saveFileData(String path, byte[] data) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            outStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {outStream.close();} catch (Exception e) {}
            }
        }
        return;
    }

    /**
     * MIME encoding puts 76 characters per line, which is exactly 57 input bytes. When the length
     * is a positive multiple of 57, the last line is full and a trailing separator is added: 57
     * bytes give 76 characters plus BR, while 58 bytes give two lines with no trailing BR.
     */
    public static String encodeBase64(byte[] data) {
        String s = java.util.Base64.getMimeEncoder(76, BR.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)).encodeToString(data);
        return (data.length > 0 && data.length % 57 == 0) ? s + BR : s;
    }
    /**
     * The MIME decoder skips line separators and characters outside the Base64 alphabet; malformed
     * padding prints the error and returns null.
     */
    public static byte[] decordBase64(String data) {
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares absolute paths with their "." and ".." segments resolved, so this is true when path
     * is dir itself or lies below it.
     */
    public static boolean checkPathUnderDir(String path, String dir) {
        File dirFile = new File(dir);
        File targetFile = new File(path);
 
        String absPath = targetFile.toPath().toAbsolutePath().normalize().toString();
        String absDir = dirFile.toPath().toAbsolutePath().normalize().toString();
        // Normalizing is purely textual, so symbolic links are not followed.
        if (absPath.length() < absDir.length()) {
            return false;
        }
        if (!absPath.substring(0, absDir.length()).equals(absDir)) {
            return false;
        }
        // The prefix must end on a separator boundary, so for dir /a/b the path /a/bc is rejected
        // while /a/b/c passes.
        if (absPath.length() > absDir.length() && absPath.charAt(absDir.length()) != File.separatorChar) {
            return false;
        }
        return true;
    }

    /**
     * Loads an image and redraws it into a new ARGB image scaled by the base scale, so 40x30 at
     * scale 1.5 becomes 60x45. An unrecognised format or an I/O error returns null.
     */
    public static BufferedImage getImage(String path) {

        try {
            BufferedImage img = ImageIO.read(new File(path));
            if (img == null) {
                return null;
            }
            BufferedImage newImg =
                    createImage(new CGFSize((int)(img.getWidth() * CGFGameData.getBaseScale()), (int)(img.getHeight() * CGFGameData.getBaseScale())));

            Graphics2D gc = newImg.createGraphics();
            gc.drawImage(
                    img, 0, 0, newImg.getWidth(), newImg.getHeight(), 0, 0, img.getWidth(), img.getHeight(), null);

            return newImg;
        } catch (IOException e){
        }

        return null;
 
    }

    public static String dumpObject(Object obj) {
        return dumpObject(obj, 0);
    }

    /**
     * Lists each field declared by the object's own class, including static fields but not
     * inherited ones, one per line, indented by indent spaces. Strings and primitives appear as
     * name="value", arrays as bracketed element lists, and any other field as a nested dump two
     * spaces deeper. Reflection errors are printed and the text gathered so far is returned.
     */
    public static String dumpObject(Object obj, int indent) {
        StringBuffer strBuf = new StringBuffer(1024);

        try {
            if (obj == null) {
                return "null";
            }

            for (Field field : obj.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                for(int j = 0; j < indent; j++){
                    strBuf.append( " " );
                }

                if (field.getType() == String.class) {
                    strBuf.append(field.getName() + "=\"" + field.get(obj) + "\" ");
                } else if (field.getType().isPrimitive()) {
                    strBuf.append(field.getName() + "=\"" + field.get(obj) + "\" ");
                } else if (field.getType().isArray()) {
                    strBuf.append(field.getName() + "=[" + BR);
                    Object array = field.get(obj);
                    // Null elements are skipped entirely, so positions in the output do not match
                    // array indexes.
                    for (int i = 0; array != null && i < Array.getLength(array); i++) {
                        Object o = Array.get(array, i);
                        if (o == null) {
                            continue;
                        }
                        for(int k = 0; k < indent + 2; k++){
                            strBuf.append( " " );
                        }
                        // Elements of primitive arrays print as quoted values; elements of object
                        // arrays are dumped recursively inside their own brackets.
                        if (field.getType().getComponentType().isPrimitive()) {
                            strBuf.append("\"" + o + "\"" + BR);
                            continue;
                        }
                        strBuf.append("[" + BR + dumpObject(o, indent + 2));
                        for(int k = 0; k < indent + 2; k++){
                            strBuf.append( " " );
                        }
                        strBuf.append("]" + BR);
                    }
                    for(int j = 0; j < indent; j++){
                        strBuf.append( " " );
                    }
                    strBuf.append("]");
                } else {
                    // Boxed numbers, collections and every other non-string object go through the
                    // same reflective dump of their declared fields.
                    strBuf.append(field.getName() + "=[" + BR + dumpObject(field.get(obj), indent+2));
                    for(int j = 0; j < indent; j++){
                        strBuf.append( " " );
                    }
                    strBuf.append("]");
                }
                strBuf.append(BR);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return strBuf.toString();
    }

    /**
     * Shallow-copies every field declared by cls, not by its superclasses, from fromObj to toObj,
     * so referenced objects end up shared. Fields that reflection refuses to set are skipped. If
     * either object is not a cls instance, the IllegalArgumentException is printed and the
     * remaining fields are left uncopied.
     */
    public static void copyObject(Class cls, Object toObj, Object fromObj) {
        try {
            if (toObj == null) {
                return;
            }
            if (fromObj == null) {
                return;
            }

            for (Field field : cls.getDeclaredFields()) {
                field.setAccessible(true);
                try {
                    field.set(toObj, field.get(fromObj));
                } catch ( java.lang.IllegalAccessException e) {
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }
}
