package base.views;

/**
 * FastTabLayout 的一个标签：名称 + 普通/选中图标
 */
public class FastTabItem {

    private String name;
    private int normalRes;
    private int pressRes;

    public FastTabItem(String name, int normalRes, int pressRes) {
        this.name = name;
        this.normalRes = normalRes;
        this.pressRes = pressRes;
    }

    public String getName() {
        return name;
    }

    public int getNormalRes() {
        return normalRes;
    }

    public int getPressRes() {
        return pressRes;
    }
}
