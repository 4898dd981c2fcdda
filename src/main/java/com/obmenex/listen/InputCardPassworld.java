package com.obmenex.listen;

import java.io.Serializable;

public interface InputCardPassworld extends Serializable {
	public boolean cardPassword(String passworld);
}
