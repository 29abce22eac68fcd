/*
 * Holds one activity tile in a course. Subclasses fill the package-private icon, type, label
 * resource and column-name fields in their constructors, and callers read them through the
 * getters. The type string is also the activity key passed to CourseInfo, so getModuleState can
 * raise the lock state once that activity is complete. The name, number and completion flag are
 * plain values that callers set and read back.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;

public class Module {
    /**
     * These are the lock states kept in state. getModuleState returns one of them, and a new
     * instance starts at LOCKED.
     */
    public static final int UNLOCKED = 0;
    public static final int LOCKED = -1;
    public static final int FREE = 1;
    int icon_id;
    String type;
    private String name = null;
    int resName;
    /**
     * getNameField returns this value, so it stays null for subclasses that never assign it.
     */
    String col_name = null;
    private String number;
    /**
     * Each Module takes this from the singleton when it is constructed, and
     * setStoreRetrieveDetails can replace it for one instance.
     */
    private StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();


    public StoreRetrieveDetails getStoreRetrieveDetails() {
        return storeRetrieveDetails;
    }

    public void setStoreRetrieveDetails(StoreRetrieveDetails storeRetrieveDetails) {
        this.storeRetrieveDetails = storeRetrieveDetails;

    }

    // State can be LOCKED or FREE or UNLOCKED.
    private int state = LOCKED;

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public int getStringResource()
    {
        return resName;
    }

    public void setStringResource(int resName)
    {
        this.resName = resName;
    }



    public String getNameField()
    {
        return col_name;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getNumber()
    {
        return this.number;
    }



    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Asks CourseInfo whether the activity keyed by this module's type is complete for courseID.
     * If it is, state becomes FREE and stays FREE, because this method never lowers it. Otherwise
     * it returns whatever setState last stored, LOCKED by default. For example, a LessonModule in
     * a course where "Lesson" is complete returns 1.
     */
    public int getModuleState(String courseID)
    {
        if(this.isActivityCompleted(courseID,this.getType()))
            this.setState(Module.FREE);
        return this.state;
    }

    public int getIconResID()
    {
        return icon_id;
    }

    public void setIconResID(int icon_id)
    {
        this.icon_id =icon_id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void setModuleCompleted(boolean isModuleCompleted){
        this.isModuleCompleted = isModuleCompleted;
    }

    /**
     * levelName is not consulted. The result is the flag last passed to setModuleCompleted, which
     * is false until that call.
     */
    public boolean isModuleCompleted(String levelName){
        return isModuleCompleted;
    }

    private boolean isModuleCompleted=false;

    /**
     * The activity is this module's type string.
     */
    private boolean isActivityCompleted(String courseID, String activity) {

        CourseInfo courseInfo = CourseInfo.getInstance();
        return courseInfo.isActivityComplete(courseID,activity);
    }
}
