// Stand-in for Umeng push's ITagManager (com.umeng.message.common.inter): the result of a tag
// operation.
package com.umeng.message.common.inter;

public interface ITagManager {

	class Result {
		public final String status;
		public final int remain;

		public Result(String status, int remain) {
			this.status = status;
			this.remain = remain;
		}

		@Override
		public String toString() {
			return "status:" + status + ", remain:" + remain;
		}
	}
}
