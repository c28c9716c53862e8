package com.telmera.libcgame.resource;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.util.CMessageBox;

import java.util.HashMap;

/**
 * CDictionary 字典
 */
public final class CDictionary {

    /** 文件原始数据 */
    private static HashMap<String, String> strFile = new HashMap<String, String>();

    /**
     * 初始化数据库
     * 
     * @param path 索引文件路径
     */
    public final static void init(String path) {
        // 加载索引文件
        strFile.put(getFileName(path), processFileString(path));
        // Count is read from the file just stored under the name Index, so path must have that
        // base name; otherwise the lookup fails and count becomes 0.
        int count = DecodeInt(GetValue("Index", "Index", "Count"));
        for (int i = 0; i < count; i++) {
            String file = GetValue("Index", "Index", "File" + Integer.toString(i));
            // Files listed as File0 up to File(Count-1) are loaded; one with an already used base
            // name replaces the earlier content.
            strFile.put(getFileName(file), processFileString(file));
        }
    }

    /**
     * 拆分并获得数据块字符串
     * 
     * @param value 数据块输入
     * @param index1 一级索引
     * @param index2 二级索引
     * @return 获得的字符串，若错误，返回null
     */
    public final static String DecodeGroup(String value, int index1, int index2) {
        try {
            String group1 = value;
            // An index of 0 skips that level of splitting. Example: value 1,2|3,4 with index1 2
            // and index2 1 picks 3,4 and then 3.
            if (index1 != 0) {
                // String.split drops trailing empty pieces, so a|b| has only two groups.
                String tmp[] = value.split("[|]");
                if (index1 <= 0 || index1 > tmp.length)
                    throw new Exception("index1 error!");
                group1 = tmp[index1 - 1];
            }
            if (index2 == 0) {
                return group1;
            }
            String tmp[] = group1.split("[,]");
            if (index2 <= 0 || index2 > tmp.length)
                throw new Exception("index2 error!");
            return tmp[index2 - 1];
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("解析文件错误: " + e.getMessage() + "\n\tvalue = \"" + value + "\"\n\tindex1 = " + index1 + "\n\tindex2 = " + index2, "错误");
            CDirector.onGameException(e, true);
            return null;
        }
    }

    /**
     * 解析整数
     * 
     * @param value 数据输入
     * @return 解析结果
     */
    public final static int DecodeInt(String value) {
        try {
            // A hex value needs exactly eight digits after 0x: digits 2 to 5 form the high 16 bits
            // and 6 to 9 the low 16 bits. Example: 0x0001000A gives 65546 and 0xFFFFFFFF gives -1,
            // which a single radix-16 parseInt would reject as out of range.
            if (value.indexOf("0x") == 0) {
                return Integer.parseInt(value.substring(2, 6), 16) << 16 | Integer.parseInt(value.substring(6, 10), 16);
            } else {
                return Integer.parseInt(value, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("解析文件错误: " + e.getMessage() + "\n\tvalue = " + value, "错误");
            CDirector.onGameException(e, true);
            return 0;
        }
    }

    /**
     * 解析浮点数
     * 
     * @param value 数据输入
     * @return 解析结果
     */
    public final static float DecodeFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("解析文件错误: " + e.getMessage() + "\n\tvalue = " + value, "错误");
            CDirector.onGameException(e, true);
            return 0.0f;
        }
    }

    /**
     * 解析布尔型
     * 
     * @param value 数据输入
     * @return 解析结果
     */
    public final static boolean DecodeBoolean(String value) {
        try {
            // Boolean.parseBoolean returns true only for true in any letter case and false for
            // anything else, null included.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("解析文件错误: " + e.getMessage() + "\n\tvalue = " + value, "错误");
            CDirector.onGameException(e, true);
            return false;
        }
    }

    /**
     * 获得数据块的键值对
     * 
     * @param file 文件名
     * @param section 数据块名
     * @param key 键
     * @return 值，若错误，返回null
     */
    public final static String GetValue(String file, String section, String key) {
        String line;
        try {
            String content = strFile.get(file);
            if (content == null)
                throw new Exception("File not loaded!");
            int s = content.indexOf("[" + section + "]");
            if (s == -1)
                throw new Exception("Can NOT locate section!");
            // The section ends at the next [ after its header, or at the end of the content.
            int sn = content.indexOf("[", s + 1);
            if (sn == -1)
                sn = content.length();
            // The key must follow a CRLF, so lines ending in a bare LF are never matched, and a
            // match past the section end counts as missing.
            int k = content.indexOf("\r\n" + key + "=", s);
            if (k == -1 || k > sn)
                throw new Exception("Can NOT locate key!");
            // Moves k from the CRLF to the = sign, so the value runs from k + 1 to the next CRLF
            // or the end of the content.
            k += key.length() + 2;
            int e = content.indexOf("\r\n", k);
            if (e == -1)
                e = content.length();
            line = content.substring(k + 1, e);
            while (true) {
                int a = line.indexOf("<");
                int b = line.indexOf(">", a);
                if (a == -1 || b == -1)
                    break;
                String tmp[] = line.substring(a + 1, b).split("[.]");
                line = line.substring(0, a) + GetValue(tmp[0], tmp[1], tmp[2]) + line.substring(b + 1);
            }
            // Sums run after references, so a reference can be a term. Example: 3+4+5 becomes 7+5
            // and then 12; terms go through DecodeInt, so hex terms work.
            while (true) {
                int p1 = line.indexOf("+");
                int p2 = line.indexOf("+", p1 + 1);
                if (p1 == -1)
                    break;
                if (p2 == -1)
                    p2 = line.length();
                line = Integer.toString(DecodeInt(line.substring(0, p1)) + DecodeInt(line.substring(p1 + 1, p2))) + line.substring(p2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("解析文件错误: " + e.getMessage() + "\n\tfile = \"" + file + "\"\n\tsection = \"" + section + "\"\n\tkey = \"" + key + "\"", "错误");
            CDirector.onGameException(e, true);
            line = null;
        }
        return line;
    }

    /**
     * 获得数据块的键值对的键名
     * 
     * @param file 文件名
     * @param section 数据块名
     * @param value 值
     * @return 键名，若错误，返回null
     */
    public final static String GetKeyName(String file, String section, String value) {
        try {
            String content = strFile.get(file);
            if (content == null)
                throw new Exception("File not loaded!");
            int s = content.indexOf("[" + section + "]");
            if (s == -1)
                throw new Exception("Can NOT locate section!");
            int sn = content.indexOf("[", s + 1);
            if (sn == -1)
                sn = content.length();
            // Matches the stored text, before any reference or sum is resolved, and it must be
            // followed by a CRLF; the first match in the section wins.
            int v = content.indexOf("=" + value + "\r\n", s);
            if (v == -1 || v > sn)
                throw new Exception("Can NOT locate value!");
            int le = content.lastIndexOf("\r\n", v);
            if (le == -1)
                le = 0;
            return content.substring(le + 2, v);
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("解析文件错误: " + e.getMessage() + "\n\tfile = \"" + file + "\"\n\tsection = \"" + section + "\"\n\tvalue = \"" + value + "\"", "错误");
            CDirector.onGameException(e, true);
            return null;
        }
    }

    /**
     * 处理文件原始数据，删除多余空格制表符过滤注释等信息
     * 
     * @param path 文件路径
     * @return 处理好的数据
     */
    private final static String processFileString(String path) {
        String rstr = CDirector.assets.loadText(path);
        // Spaces are removed inside values too, so no value can contain one.
        rstr = rstr.replaceAll("[ \t]", ""); // 去除所有空格和制表符
        // A comment runs from // to its line end, and the line break is kept.
        rstr = rstr.replaceAll("//.*((\r\n)|$)", "\r\n"); // 去除所有注释
        // One non-overlapping pass, so a longer run of line breaks can leave a blank line.
        rstr = rstr.replaceAll("\r\n\r\n", "\r\n"); // 当出现多余空行
        // A backslash followed by n becomes a real newline only after the CRLF steps, so GetValue
        // does not take it for a line end.
        rstr = rstr.replaceAll("\\x5C\\x6E", "\n"); // 处理转义换行符
        return rstr;
    }

    /**
     * 从路径获得不带后缀的文件名
     * 
     * @param path 文件路径
     * @return 不带后缀的文件名
     */
    private final static String getFileName(String path) {
        // Example: data/Items.ini gives Items; a name without a dot makes substring throw out of
        // init.
        String name = path.substring(path.lastIndexOf("/") + 1);
        return name.substring(0, name.lastIndexOf("."));
    }
}
