// Stand-in for GPUImage's filter (a GL renderer: the served one cannot run here): draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
}
