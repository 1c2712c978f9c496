// Stand-in for the platform's (com.xuehai) signed-in user provider. The platform is a sign-in
// host; here the signed-in user comes from the system properties platform.user.id (none when
// unset), platform.user.schoolId, platform.user.name, platform.user.schoolName,
// platform.user.token and platform.user.environment.
package com.xuehai.provider.core.db;

import android.content.Context;

import com.xuehai.provider.core.dto.CPVDUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CPVDUserData {
    private static final Map<String, CPVDUser> CACHE = new ConcurrentHashMap<>();

    public static CPVDUser getUser(Context context) {
        CPVDUser user = CACHE.get("user");
        if (user == null) {
            String id = System.getProperty("platform.user.id");
            if (id == null) {
                return null;
            }
            user = new CPVDUser(Long.parseLong(id), Integer.getInteger("platform.user.schoolId", 0),
                    System.getProperty("platform.user.name"), System.getProperty("platform.user.schoolName"),
                    System.getProperty("platform.user.token"), Integer.getInteger("platform.user.environment", 1));
            CACHE.put("user", user);
        }
        return user;
    }

    public static void clearCache(String key) {
        CACHE.remove(key);
    }
}
