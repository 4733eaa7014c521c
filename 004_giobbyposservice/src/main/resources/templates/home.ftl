<#include "header.ftl">
<h2>Home</h2>
<table>
<tr><td>IP address</td><td>${ipaddress}</td></tr>
<tr><td>Version</td><td>${version}</td></tr>
<tr><td>OS</td><td>${os_version}</td></tr>
<tr><td>JDK</td><td>${jdk_version}</td></tr>
</table>
</body></html>
