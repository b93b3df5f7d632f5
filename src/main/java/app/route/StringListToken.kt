package app.route

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

// Token类用于Gson解析字符串列表
class StringListToken : TypeToken<ArrayList<String>>()
