// Stand-in for the Google Mobile Ads SDK's AdRequest: it only keeps the targeting it was built with.
package com.google.android.gms.ads;

import java.util.Date;

/**
 * Keeps only gender, birthday and the child-directed flag, which the stub ad views record; unlike
 * the Google Mobile Ads SDK, it offers no public getters.
 */
public final class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    final int gender;
    final Date birthday;
    final boolean childDirected;

    private AdRequest(Builder builder) {
        this.gender = builder.gender;
        this.birthday = builder.birthday;
        this.childDirected = builder.childDirected;
    }

    public static final class Builder {

        private int gender = GENDER_UNKNOWN;
        private Date birthday;
        private boolean childDirected;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
