<#include "header.ftl">
<h2>Logs</h2>
<pre>
<#list logs as line>
${line}
</#list>
</pre>
</body></html>
