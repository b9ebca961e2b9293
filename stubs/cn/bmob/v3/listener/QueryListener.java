// Stand-in for Bmob's QueryListener: answer of BmobQuery.getObject (its type argument names the table).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {

    public abstract void done(T object, BmobException e);
}
