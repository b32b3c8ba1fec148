package soltetec.anysdk.common.interfaces;

/**
 * 通用回调; 回调方法在DPSBaseCallBackListener中声明, 以原始类型使用时签名不被擦除
 */
public interface DPSCallBackListener<T> extends DPSBaseCallBackListener {
}
