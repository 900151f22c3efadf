/*
 * Builds the filter list once, on the first getInstance call, in strip order, and hands the same
 * list and FilterConfig objects to every caller. Lookups by name are exact and case-sensitive. A
 * name not in the list yields a fresh unfiltered entry rather than null, so callers of findByName
 * never get null back.
 */
package unnamed;

import com.brinedor.selfieplus.application.VideoStickerCamApplication;
import com.brinedor.snapfilters.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

/**
 * The camera filters in strip order. The first one is "no filter"; its name is the origin string,
 * the name the cameras store when no filter is chosen.
 */
public class FilterConfigRepository {

    /**
     * Full strength, the top of the 0 to 1 range; every listed entry and every fallback starts
     * here.
     */
    private static final float DEFAULT_LEVEL = 1.0f;
    private static FilterConfigRepository instance;

    private final ArrayList<FilterConfig> filters = new ArrayList<>();

    public static synchronized FilterConfigRepository getInstance() {
        if (instance == null) {
            instance = new FilterConfigRepository();
        }
        return instance;
    }

    private FilterConfigRepository() {
        // Reads a string resource, so the application context must be set before the first
        // getInstance call. The localized name is fixed at that moment for the life of the
        // process.
        String origin = VideoStickerCamApplication.appContext.getString(R.string.origin);
        add(origin, null);
        add("Lighten", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGBAI);
        add("Sexy", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO);
        add("Dionysus", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TEST_06);
        add("Sweet", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TIANMI);
        add("Juicy", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO_LIBRA);
        add("Fresh", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGXIN);
        add("Crisp", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGSHUANG);
        add("Hera", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TEST_05);
        add("Morning", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIAOQINGXIN);
        add("Serene", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_JINGMI);
        add("Dream", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_DREAM);
        add("Mono", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HEIBAI);
        add("Carme", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_INSTAGRAM_SOOC);
        add("OldTime", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_OLDTIME);
        add("Natural", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_MF1);
        add("Warm", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LUANFENG);
        add("Pole", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGLI);
        add("Haze", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_MENGLONG);
        add("Summer", BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIARI);
    }

    private void add(String name, BEAUTYCAM_FILTER_TYPE type) {
        filters.add(new FilterConfig(name, type, DEFAULT_LEVEL));
    }

    /**
     * Returns the live list: a change to it, or to a config's level, is seen by every caller.
     */
    public List<FilterConfig> getFilters() {
        return filters;
    }

    /**
     * The filter of that name; an unknown name gives a "no filter" entry under that name.
     */
    public FilterConfig findByName(String name) {
        for (FilterConfig config : filters) {
            // A null argument matches nothing here and falls through to an entry named null.
            if (config.name.equals(name)) {
                return config;
            }
        }
        // Made anew on every miss and never added to the list, so a level set on it is lost at the
        // next lookup.
        return new FilterConfig(name, null, DEFAULT_LEVEL);
    }
}
