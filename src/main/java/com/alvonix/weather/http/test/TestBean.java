/*
 * Item record in MindApi's list reply: a boxed id, name, URLs, evaluate and players text, colour
 * strings, title and question type.
 */
package com.alvonix.weather.http.test;

public class TestBean {
    public Long testid;
    public String name;
    public String home_url;
    public String evaluate;
    public String players;
    public String name_color;
    public String description_color;
    public String box_color;
    public String title_img_url;

    public String title;
    public String question_type;
}
