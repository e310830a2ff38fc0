package com.evtetec.common.packagelevelmanager;

/**
 * Holds one level's details with every value kept as text. The defaults are never null unless a
 * setter or the full constructor passes null.
 */
public class LevelModel
{
    // The level's unique identifier
    private String levelId = "";
    // The package the level belongs to
    private String packageId = "";
    // The level's name
    private String levelName = "";
    // The name of the package the level belongs to
    private String packageName = "";
    // The current # of user likes for the level
    private String numberOfLikes = "0";
    // Whether the current user has liked the level
    private String userLikes = "false";
    
    // Default constructor
    public LevelModel()
    {
    }
    
    /**
     * Values are stored exactly as given, with no checks, so null or empty arguments replace the
     * defaults.
     */
    public LevelModel(String levelId, String packageId, String levelName, 
                      String packageName, String numberOfLikes, String userLikes)
    {
        this.levelId = levelId;
        this.packageId = packageId;
        this.levelName = levelName;
        this.packageName = packageName;
        this.numberOfLikes = numberOfLikes;
        this.userLikes = userLikes;
    }
    
    // All get/set accessors
    public String getLevelId() { return this.levelId; }
    public String getPackageId() { return this.packageId; }
    public String getLevelName() { return this.levelName; }
    public String getPackageName() { return this.packageName; }
    /**
     * The count is text starting at "0"; callers must parse it to do arithmetic.
     */
    public String getNumberOfLikes() { return this.numberOfLikes; }
    /**
     * Text that starts as "false"; a caller comparing it to "true" needs the exact spelling.
     */
    public String getUserLikes() { return this.userLikes; }
    public void setLevelId(String levelId) { this.levelId = levelId; }
    public void setPackageId(String packageId) { this.packageId = packageId; }
    public void setLevelName(String levelName) { this.levelName = levelName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setNumberOfLikes(String numberOfLikes) { this.numberOfLikes = numberOfLikes; }
    public void setUserLikes(String userLikes) {this.userLikes = userLikes; }
}
