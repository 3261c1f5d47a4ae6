/*
 * Holds one lesson's id, title, two audio URLs and favorite flag, and the constructor picks the
 * favorite icon once, so changing Favorite later does not change the icon.
 */
package com.EldaNix.EnglishConversation;

public class Lesson {
    public int LessonID;
    public String Title;
    public String NormalAudioURL;
    public String SlowAudioURL;
    public int Favorite;
    private int FavoriteImageID;

    public Lesson(int lessonID, String title, String normalAudioURL, String slowAudioURL, int favorite) {
        LessonID = lessonID;
        Title = title;
        NormalAudioURL = normalAudioURL;
        SlowAudioURL = slowAudioURL;
        Favorite = favorite;
        // Only the value 1 selects the favorite drawable; 0, 2 or any other value selects the
        // other one.
        if (Favorite == 1) FavoriteImageID = R.drawable.favorite;
        else FavoriteImageID = R.drawable.infavorite;
    }

    public int getFavoriteImageID() {
        return FavoriteImageID;
    }

}
