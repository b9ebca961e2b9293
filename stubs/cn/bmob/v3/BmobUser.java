// Stand-in for Bmob's BmobUser: sign-in is not rebuilt, so nobody is ever the current user.
package cn.bmob.v3;

public class BmobUser extends BmobObject {

    public static <T> T getCurrentUser(Class<T> userClass) {
        return null;
    }
}
