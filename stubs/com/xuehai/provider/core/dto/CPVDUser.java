// Stand-in for the platform's (com.xuehai) signed-in user record.
package com.xuehai.provider.core.dto;

public class CPVDUser {
    private final long userId;
    private final int schoolId;
    private final String username;
    private final String schoolName;
    private final String accessToken;
    private final int environment;

    public CPVDUser(long userId, int schoolId, String username, String schoolName, String accessToken, int environment) {
        this.userId = userId;
        this.schoolId = schoolId;
        this.username = username;
        this.schoolName = schoolName;
        this.accessToken = accessToken;
        this.environment = environment;
    }

    public long getUserId() {
        return userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getUsername() {
        return username;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getEnvironment() {
        return environment;
    }

    @Override
    public String toString() {
        return "CPVDUser{userId=" + userId + ", schoolId=" + schoolId + ", username=" + username
                + ", schoolName=" + schoolName + ", environment=" + environment + "}";
    }
}
