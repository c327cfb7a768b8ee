/*
 * Lazily creates one process-wide instance whose public fields are shared, mutable state. It holds
 * fixed prompt texts for dialogs, plus fields that stay null or false until some caller assigns
 * them: a token, the selected Place, a meeting ID from a notification, a location flag, blocked
 * users and an invitation URL.
 */
package com.zentenix.www.models;

import java.util.ArrayList;

public class Singleton {
    private static Singleton singleInstance = null;
    public String token;
    public String firstQ = "Buluşmalara kaydolup da gitmeyen üyelerin hesabı askıya alınır. Buluşmaya katılacak mısınız?";
    public String secondQ = "Bu buluşmaya kaydolan diğer kullanıcılar ile haberleşmeniz için Buluşmalarım kısmından kaydolduğunuz buluşmaya tıklayıp mesajlar bölümünü açabilirsiniz.";
    public String deleteAlert = "Bu buluşma kaydınızı silmek istediğinize emin misiniz?";
    public String davetText = "Arkadaşını davet et! Buluşmaya birlikte gidin.";
    public String signUpAlert = "Buluşmalara kaydolmak için önce Uygulamaya kaydolmanız gerekmektedir. Kayıt sayfasına yönlendirileceksiniz";

    public Place selectedPlace;
    public String meetingIDNotification;
    public boolean isLocationSet = false;
    public ArrayList<String> blockedUsers;
    public String davetURL;


    private Singleton(){
    }

    public static Singleton getInstance()
    {
        // Created on the first call; every later call returns the same object.
        if (singleInstance == null)
            singleInstance = new Singleton();

        return singleInstance;
    }
}
