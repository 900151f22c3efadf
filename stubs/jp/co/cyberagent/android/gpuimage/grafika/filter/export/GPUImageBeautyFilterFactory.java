// Stand-in for the GPUImage beauty filter factory: only the filter type names the app passes to the
// camera views. No filter is built; the camera view stand-ins just keep the chosen type.
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

public class GPUImageBeautyFilterFactory {

    public enum BEAUTYCAM_FILTER_TYPE {
        BEAUTYCAM_FILTER_INSTAGRAM_SOOC,
        BEAUTYCAM_FILTER_LUT_ABAO,
        BEAUTYCAM_FILTER_LUT_ABAO_LIBRA,
        BEAUTYCAM_FILTER_LUT_DREAM,
        BEAUTYCAM_FILTER_LUT_HEIBAI,
        BEAUTYCAM_FILTER_LUT_JINGMI,
        BEAUTYCAM_FILTER_LUT_LIANGBAI,
        BEAUTYCAM_FILTER_LUT_LIANGLI,
        BEAUTYCAM_FILTER_LUT_LUANFENG,
        BEAUTYCAM_FILTER_LUT_MENGLONG,
        BEAUTYCAM_FILTER_LUT_QINGSHUANG,
        BEAUTYCAM_FILTER_LUT_QINGXIN,
        BEAUTYCAM_FILTER_LUT_TEST_05,
        BEAUTYCAM_FILTER_LUT_TEST_06,
        BEAUTYCAM_FILTER_LUT_TIANMI,
        BEAUTYCAM_FILTER_LUT_XIAOQINGXIN,
        BEAUTYCAM_FILTER_LUT_XIARI,
        BEAUTYCAM_FILTER_MF1,
        BEAUTYCAM_FILTER_OLDTIME
    }
}
