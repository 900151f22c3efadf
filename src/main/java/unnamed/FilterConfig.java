/*
 * Holds one strip entry. name and type are fixed, while level stays mutable so a filter's strength
 * can be changed on the same object after creation.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * One camera filter: its name on the filter strip, the renderer type (null for no filter) and the
 * strength it starts at (0 to 1).
 */
public class FilterConfig {

    public final String name;
    public final GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type;
    public float level;

    public FilterConfig(String name, GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type, float level) {
        this.name = name;
        this.type = type;
        this.level = level;
    }
}
