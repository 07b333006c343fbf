package app.model;

/**
 * 带标签和数值的元组类。
 */
public class TaggedValue {

    /** 标签 */
    public Object tag;

    /** 数值 */
    public int index;

    /**
     * 带标签和数值的元组
     * @param tag 标签
     * @param index 数值
     */
    public TaggedValue(Object tag, int index) {
        // The tag is stored as given, so a null tag is kept and returned by getTag.
        this.tag = tag;
        this.index = index;
    }

    public Object getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }
}
