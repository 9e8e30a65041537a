/*
 * Holds the user's gender and year of birth in static fields shared across the process, with an
 * age setter that converts the age into a year of birth.
 */
package com.belbelix.sdk;

import androidx.annotation.Nullable;

import java.util.Calendar;

class BelbelixUser {

    @Nullable
    private static Gender gender = null;

    @Nullable
    private static Integer yearOfBirth = null;

    @Nullable
    static Gender getGender() {
        return gender;
    }

    @Nullable
    static Integer getYearOfBirth() {
        return yearOfBirth;
    }

    /**
     * Derives the year from the current calendar year: if that year is Y, an age of 30 stores Y
     * minus 30. A null age clears the stored year.
     */
    static void setAge(@Nullable Integer age) {
        if(null != age){
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            setYearOfBirth(year - age);
        }
        else{
            setYearOfBirth(null);
        }
    }

    static void setGender(@Nullable Gender gender) {
        BelbelixUser.gender = gender;
    }

    static void setYearOfBirth(@Nullable Integer yearOfBirth) {
        BelbelixUser.yearOfBirth = yearOfBirth;
    }
}
