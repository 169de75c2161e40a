/*
 * Holds one category row with an id, a parent id, a name, a description and a status; there are no
 * setters, so the values are fixed at construction.
 */
package vn.zenberel.obj;

public final class ObjCat {
  /**
   * The no-argument constructor leaves Id and ParentId at -1, both strings empty and Status at 1.
   */
  private int Id = -1;
  private String Name = "";
  private String Description = "";
  private int ParentId = -1;
  private int Status = 1;
  
  public ObjCat(){
  }
  public ObjCat(int Id, int ParentId, String Name, String Description, int Status){
    this.Id = Id;
    this.ParentId = ParentId;
    this.Name = Name;
    this.Description = Description;
    this.Status = Status;
  }
  public final int getId() { return this.Id; }
  public final String getName() { return this.Name; }
  public final String getDescription() { return this.Description; }
  public final int getParentId() { return this.ParentId; }
  public final int getStatus() { return this.Status; }
}
