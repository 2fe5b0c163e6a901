/*
 * Plain data holder for one video item in a listing, with no logic.
 */
package com.obneza.news.data.modle.video;

public class VideoContent {

    public String date;

    public String image;

    public String program;

    public String duration;

    public int id;

    public int status;

    public String title;

}
