// Replaces com.ideal.library.basemvp.BaseModel (a small utility library): the base of an MVP model.
package com.ideal.library.basemvp;

public class BaseModel {
}
