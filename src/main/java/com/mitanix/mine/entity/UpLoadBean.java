/*
 * Gathers, in one constructor call, a token, lyric text, a name, allow_modify and is_publish ints,
 * and font, font color, alignment and shadow settings. The class has no accessors, so code outside
 * it can read these fields only by reflection.
 */
package com.mitanix.mine.entity;

public class UpLoadBean {
    public UpLoadBean(String token, String lyric_content, String name, int allow_modify, int is_publish, String font, int font_color, int alignment, int shadow) {
        this.token = token;
        this.lyric_content = lyric_content;
        this.name = name;
        this.allow_modify = allow_modify;
        this.is_publish = is_publish;
        this.font = font;
        this.font_color = font_color;
        this.alignment = alignment;
        this.shadow = shadow;

    }


    private String token;
    private String lyric_content;
    private String name;
    private int allow_modify;
    private int is_publish;

    private String font;
    private int font_color;
    private int alignment;
    private int shadow;
}
