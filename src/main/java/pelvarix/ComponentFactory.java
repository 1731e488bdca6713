/*
 * Builds a Component from a context, its config and a download callback by routing the static call
 * through one shared factory instance held in a static field.
 */
package pelvarix;

import android.content.Context;

public class ComponentFactory {
    private static ComponentFactory instance = new ComponentFactory();

    public static Component create(Context context, Component.ComponentConfig config, DownloadCallback downloadCallback) {
        return instance.createComponent(context, config, downloadCallback);
    }

    private Component createComponent(Context context, Component.ComponentConfig config, DownloadCallback downloadCallback) {
        return new Component(context, config, downloadCallback);
    }
}
