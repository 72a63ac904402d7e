/*
 * Builds a fixed list of skin resource paths when constructed: each public name field is turned
 * into a root-relative path with a ".png" or ".gif" extension and added to itemList in a set
 * order.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;

/**
 * AI皮肤 数据类
 */

public class AISkinInfoBean {
    public String background = "background";

    public String weather1 = "weather1";
    public String weather2 = "weather2";
    public String weather3 = "weather3";
    public String weather4 = "weather4";

    public String bgtime = "bgtime";

    public String robot1 = "robot1";
    public String robot2 = "robot2";
    public String robot3 = "robot3";
    public String robot4 = "robot4";
    public String robot5 = "robot5";
    public String robot6 = "robot6";

    public String return1 = "return1";

    public String night = "night";

    /**
     * Holds the derived paths; with the current field values it ends up as "/background.png",
     * "/weather1.gif" … "/night.png".
     */
    public ArrayList<String> itemList;

    /**
     * itemList has no initializer, so it is always null here and the list is always built, giving
     * 14 entries: 1 background, 4 weather, 1 bgtime, 6 robot, 1 return and 1 night.
     */
    public AISkinInfoBean(){
        if (itemList == null) {
            itemList = new ArrayList<>();

            itemList.add("/" + background + ".png");

            itemList.add("/" + weather1 + ".gif");
            itemList.add("/" + weather2 + ".gif");
            itemList.add("/" + weather3 + ".gif");
            itemList.add("/" + weather4 + ".gif");

            itemList.add("/" + bgtime + ".png");

            itemList.add("/" + robot1 + ".gif");
            itemList.add("/" + robot2 + ".gif");
            itemList.add("/" + robot3 + ".gif");
            itemList.add("/" + robot4 + ".gif");
            itemList.add("/" + robot5 + ".gif");
            itemList.add("/" + robot6 + ".gif");


            itemList.add("/" + return1 + ".png");

            itemList.add("/" + night + ".png");
        }
    }

}
