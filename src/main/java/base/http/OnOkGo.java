/*
 * Result callback for Https; subclass it with a concrete type argument, which selects the reply
 * conversion.
 */
package base.http;

import com.lzy.okgo.model.Progress;

public abstract class OnOkGo<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(String s);

    public void uploadProgress(Progress progress) {

    }

    public void downloadProgress(Progress progress) {
    }

}
