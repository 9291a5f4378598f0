package com.pridelix.schoolbus.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample content for user interfaces.
 */
public class StudentCardHistoryContent {

    /**
     * An array of sample (dummy) items.
     */
    public static final List<CardItem> ITEMS = new ArrayList<CardItem>();

    /**
     * Number of sample items built when the class loads.
     */
    private static final int COUNT = 25;

    /**
     * A map of sample (dummy) items, by student.
     */
    public static final Map<String, CardItem> ITEM_MAP = new HashMap<String, CardItem>();

    static {
        // Add some sample items.
        for (int i = 1; i <= COUNT; i++) {
            // Positions run from 1 to COUNT, so the sample students are numbered from 1.
            addItem(createDummyItem(i));
        }
    }

    private static void addItem(CardItem item) {
        ITEMS.add(item);
        // Keyed by student name, so two items with the same student would keep only the later one
        // in the map.
        ITEM_MAP.put(item.student, item);
    }

    private static CardItem createDummyItem(int position) {
        return new CardItem("N23.2345 W106.1234", "2017-0802", "粤2345", "lake " + position + "号");
    }

    /**
     * 家长卡 记录的内容
     */
    public static class CardItem {
        //学生
        public final String student;
        //公交车牌号
        public final String car_name;
        //刷卡时间
        public final String time;
        //刷卡位置
        public final String position;

        public CardItem(String position, String time, String car_name,
                        String student) {
            this.position = position;
            this.time = time;
            this.car_name = car_name;
            this.student = student;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
