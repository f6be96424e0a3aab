UPDATE preferencias SET pwd = :pwd
