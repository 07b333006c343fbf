package app.model;

/**
 * 带标志位的计数元组类。
 */
public class FlaggedCount {

    /** 计数 */
    public int count;

    /** 标志位 */
    public boolean flag;

    /**
     * 带标志位的计数元组
     * @param count 计数
     * @param flag 标志位
     */
    public FlaggedCount(int count, boolean flag) {
        // Plain mutable pair; both fields are public and can change after construction.
        this.count = count;
        this.flag = flag;
    }
}
