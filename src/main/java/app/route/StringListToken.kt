package app.route

import java.util.ArrayList

// Token类用于Gson解析字符串列表
class StringListToken : c9.a_2<ArrayList<String>>()
