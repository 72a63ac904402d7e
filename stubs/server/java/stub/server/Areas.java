/*
 * Backend stand-in (package stub.server, test code only): the list of areas. A request goes to
 * each area in this order until one answers. To add an area, write stub/server/<Name>Area.java
 * (implements Area) and add one line for it below.
 */
package stub.server;

import java.util.ArrayList;
import java.util.List;

final class Areas {

    private Areas() {
    }

    /** a new instance of every area, so that each server state starts from nothing */
    static List<Area> create() {
        List<Area> areas = new ArrayList<Area>();
        areas.add(new MineArea());
        ClassArea classes = new ClassArea();
        areas.add(new AccountArea(classes));
        areas.add(classes);
        areas.add(new SchoolArea());
        areas.add(new ContentArea());
        areas.add(new StartArea(classes));
        ScreensArea screens = new ScreensArea();
        areas.add(screens);
        areas.add(new ShopArea(screens));
        areas.add(new ChildArea(classes));
        areas.add(new LearningArea(screens));
        areas.add(new AITeacherArea());
        return areas;
    }
}
